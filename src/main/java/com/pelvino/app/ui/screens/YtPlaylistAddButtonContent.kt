/*
 * Provides a header button that hands every loaded playlist track to the view model's
 * add-to-playlist state, plus a factory wrapping that button as header content.
 */
package com.pelvino.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class YtPlaylistAddButtonContent(
    private val main: MainViewModel,
    private val tracks: MutableState<List<Track>>
) {
    @Composable
    public operator fun invoke() {
        // The button is disabled while no tracks are loaded, so an empty list is never handed
        // over.
        val enabled: Boolean = tracks.value.isNotEmpty()
        // The click reads tracks.value when pressed, so pages appended after composition are
        // included.
        IconButton(
            onClick = { main.addToPlaylist.value = tracks.value },
            enabled = enabled,
            content = { Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = null) }
        )
    }
}

/** O botão de somar a playlist inteira, como conteúdo do cabeçalho. */
internal fun YtPlaylistTracksContent(main: MainViewModel, tracks: MutableState<List<Track>>): @Composable () -> Unit =
    { YtPlaylistAddButtonContent(main, tracks)() }
