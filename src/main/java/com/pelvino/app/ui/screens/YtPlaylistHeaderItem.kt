/*
 * Composable lazy-list item that draws a playlist header from shared state. It passes the current
 * track list and a YtPlaylistTracksContent builder on to CollectionHeader.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class YtPlaylistHeaderItem(private val main: MainViewModel, private val onBack: () -> Unit, private val header: MutableState<PlaylistRef>, private val tracks: MutableState<List<Track>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The subtitle joins the uploader and the track count with a dot and drops blank parts.
        // For example, uploader "X" with count 0 gives just "X", and a blank uploader with count
        // 12 gives "12 faixas".
        CollectionHeader(title = header.value.title, subtitle = listOf(header.value.uploader, if (header.value.count > 0) "${header.value.count} faixas" else "").filter { it.isNotBlank() }.joinToString("  ·  "), thumb = header.value.thumb, tracks = tracks.value, main = main, onBack = onBack, content = YtPlaylistTracksContent(main, tracks))
    }
}
