/*
 * Shows the detail screen for one title: it reads the type and id from the back stack entry, pops
 * the stack on back and pushes a trailer route on a trailer click.
 */
package com.drasaria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaria.app.ui.detail.DetailScreen

@Composable
fun AnimatedContentScope.DetailRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // If the entry has no arguments, the type falls back to "movie" and the id falls back to 0.
    val type = entry.arguments?.getString("type") ?: "movie"
    val id   = entry.arguments?.getInt("id") ?: 0
    DetailScreen(
        tmdbId         = id,
        type           = type,
        onBack         = { navController.popBackStack() },
        onTrailerClick = { key -> navController.navigate("trailer/$key") },
    )
}
