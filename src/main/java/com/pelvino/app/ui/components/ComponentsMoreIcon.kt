/*
 * Draws a rounded vertical "more" icon in the dimmer text colour, described as options for
 * accessibility services.
 */
package com.pelvino.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.pelvino.app.ui.theme.Cores

@Composable
fun ComponentsMoreIcon() {
    Icon(Icons.Rounded.MoreVert, "Opções", tint = Cores.textoFraco)
}
