/*
 * Holds a composable lambda that draws the rounded close icon with its accessibility label, tinted
 * with Cores.textoApagado rather than the surrounding content color.
 */
package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.pelvino.app.ui.theme.Cores

internal val PlayerSheetsRemoveIcon: @Composable () -> Unit =
    { Icon(Icons.Rounded.Close, "Tirar da fila", tint = Cores.textoApagado) }
