/*
 * Shows the search screen and sends each media click to openDetail with this nav controller; the
 * back stack entry goes unused here.
 */
package com.drasaria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaria.app.ui.search.SearchScreen

@Composable
fun AnimatedContentScope.SearchRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Shares openDetail with Home.
    SearchScreen(onMediaClick = { m -> openDetail(navController, m) })
}
