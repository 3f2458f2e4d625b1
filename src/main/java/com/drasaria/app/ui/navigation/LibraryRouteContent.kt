/*
 * Shows the library screen, sends media clicks to openDetail with this nav controller and passes
 * the caller's sign-out callback through unchanged; the entry is not read.
 */
package com.drasaria.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.drasaria.app.ui.library.LibraryScreen

@Composable
fun AnimatedContentScope.LibraryRouteContent(
    navController: NavHostController,
    entry: NavBackStackEntry,
    onSignOut: () -> Unit,
) {
    LibraryScreen(onMediaClick = { m -> openDetail(navController, m) }, onSignOut = onSignOut)
}
