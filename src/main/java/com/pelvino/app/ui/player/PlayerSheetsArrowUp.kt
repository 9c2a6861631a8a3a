/*
 * Holds a composable lambda that draws the rounded upward arrow icon, tinted with
 * Cores.textoApagado instead of the surrounding content color.
 */
package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.pelvino.app.ui.theme.Cores

internal val PlayerSheetsArrowUp: @Composable () -> Unit =
    { Icon(Icons.Rounded.KeyboardArrowUp, "Subir", tint = Cores.textoApagado) }
