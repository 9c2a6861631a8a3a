/*
 * Draws a rounded close icon in the theme's text colour, with a content description that
 * accessibility services read aloud.
 */
package com.pelvino.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.pelvino.app.ui.theme.Cores

@Composable
fun ComponentsCloseIcon() {
    Icon(Icons.Rounded.Close, "Sair da seleção", tint = Cores.texto)
}
