/*
 * Top-level opaque ARGB constants (alpha FF) that the theme maps onto Material color roles.
 */
package com.drasaria.app.ui.theme

import androidx.compose.ui.graphics.Color

// Dark cinema palette with a gold accent.
val Gold = Color(0xFFFFC531)       // primary accent
val GoldDim = Color(0xFFE6A81E)
val CinemaBg = Color(0xFF0B0B0F)
val CinemaSurface = Color(0xFF15151C)
val CinemaSurfaceVariant = Color(0xFF1E1E28)
val CinemaOnSurface = Color(0xFFF1F0F5)
/**
 * Mapped to onSurfaceVariant for secondary, lower-contrast text.
 */
val CinemaOnSurfaceMuted = Color(0xFF9A98A8)
val CinemaOutline = Color(0xFF2A2A36)
val RatingGreen = Color(0xFF4ADE80)
val Danger = Color(0xFFFF5C6C)
