/*
 * Each of the three destination objects pairs a route string with its display label and Material
 * icon.
 */
package com.drasaria.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.ui.graphics.vector.ImageVector

/** Top-level destinations. */
sealed class TopDest(val route: String, val label: String, val icon: ImageVector) {
    /**
     * As data objects these are singletons with structural equality and a toString based on their
     * name.
     */
    data object Home : TopDest("home", "Home", Icons.Filled.Home)
    data object Library : TopDest("library", "Library", Icons.Filled.VideoLibrary)
    data object Search : TopDest("search", "Search", Icons.Filled.Search)
}
