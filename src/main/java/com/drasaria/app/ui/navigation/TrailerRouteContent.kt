/*
 * Shows the trailer screen for the key carried in the route, and back pops the stack.
 */
package com.drasaria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaria.app.ui.trailer.TrailerScreen

@Composable
fun AnimatedContentScope.TrailerRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Without a "key" argument, the screen still opens and gets an empty string.
    val key = entry.arguments?.getString("key") ?: ""
    TrailerScreen(youtubeKey = key, onBack = { navController.popBackStack() })
}
