/*
 * Draws a music-note placeholder in the faintest text colour, shaped as the error slot of a Coil
 * SubcomposeAsyncImage; the scope and error state it receives go unused.
 */
package com.pelvino.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.pelvino.app.ui.theme.Cores

@Composable
fun ComponentsErrorIcon(
    scope: SubcomposeAsyncImageScope,
    error: AsyncImagePainter.State.Error,
) {
    // A null content description marks the icon as decorative, so screen readers skip it.
    Icon(
        Icons.Rounded.MusicNote,
        null,
        tint = Cores.textoApagado,
    )
}
