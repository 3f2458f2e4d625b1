/*
 * Shows the home screen and sends each media click to openDetail with this nav controller; the
 * back stack entry is never read.
 */
package com.drasaria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaria.app.ui.home.HomeScreen

@Composable
fun AnimatedContentScope.HomeRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    HomeScreen(onMediaClick = { m -> openDetail(navController, m) })
}
