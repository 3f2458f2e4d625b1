/*
 * Applies a fixed dark Material 3 scheme to its content and, outside preview, recolors the host
 * window's system bars after each successful composition: a transparent status bar, a navigation
 * bar in the background color, and light icons.
 */
package com.drasaria.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Any role not listed keeps the darkColorScheme default.
 */
private val CinemaColors = darkColorScheme(
    primary = Gold,
    onPrimary = Color(0xFF201700),
    primaryContainer = GoldDim,
    onPrimaryContainer = Color(0xFF201700),
    secondary = GoldDim,
    background = CinemaBg,
    onBackground = CinemaOnSurface,
    surface = CinemaSurface,
    onSurface = CinemaOnSurface,
    surfaceVariant = CinemaSurfaceVariant,
    onSurfaceVariant = CinemaOnSurfaceMuted,
    outline = CinemaOutline,
    error = Danger,
)

@Composable
fun DrasaRiaTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    // Preview tools run in edit mode, where there is no real Activity window to change.
    if (!view.isInEditMode) {
        SideEffect {
            // The view's context must itself be an Activity, or this cast fails.
            val window = (view.context as Activity).window
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = CinemaBg.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // False selects light icons, which stay readable on the dark bars.
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }
    }
    MaterialTheme(
        colorScheme = CinemaColors,
        typography = DrasaRiaTypography,
        content = content,
    )
}
