/*
 * Names the three library lists, each with the label shown for it.
 */
package com.drasaria.app.ui.library

enum class LibraryTab(val label: String) { WATCHED("Watched"), FAVORITES("Favorites"), WATCHLIST("Watchlist") }
