/*
 * Holds a composable lambda that draws the rounded equalizer icon with its accessibility label,
 * leaving size and tint to Icon's defaults.
 */
package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Equalizer
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val PlayerScreensEqualizer: @Composable () -> Unit =
    { Icon(Icons.Rounded.Equalizer, "Equalizador") }
