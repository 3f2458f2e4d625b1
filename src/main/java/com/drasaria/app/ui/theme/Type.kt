/*
 * Builds the app's type scale by taking Material's defaults and making the headline and title
 * styles heavier.
 */
package com.drasaria.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontWeight

/**
 * Every style not overridden below keeps Material's default.
 */
private val Base = Typography()

/** Material's type scale with bold headlines and titles. */
val DrasaRiaTypography = Base.copy(
    headlineMedium = Base.headlineMedium.copy(fontWeight = FontWeight.Bold),
    titleLarge = Base.titleLarge.copy(fontWeight = FontWeight.Bold),
    titleMedium = Base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
)
