/*
 * Holds one tab's featured item, null when none exists, plus its rails.
 */
package com.drasaria.app.ui.home

import com.drasaria.app.data.model.Media

data class TabHome(val featured: Media?, val rails: List<Rail>)
