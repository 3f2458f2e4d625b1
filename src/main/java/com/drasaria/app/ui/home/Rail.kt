/*
 * Pairs a rail's display title with its ordered list of media items.
 */
package com.drasaria.app.ui.home

import com.drasaria.app.data.model.Media

data class Rail(val title: String, val items: List<Media>)
