/*
 * Draws a rounded download icon in the dimmer theme text colour, with a content description for
 * screen readers.
 */
package com.pelvino.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.pelvino.app.ui.theme.Cores

@Composable
fun ComponentsDownloadIcon() {
    Icon(Icons.Rounded.Download, "Baixar", tint = Cores.textoFraco)
}
