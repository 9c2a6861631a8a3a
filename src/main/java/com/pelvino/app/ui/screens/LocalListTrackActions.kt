/*
 * Draws the per-row playlist controls: a button that removes the track, and for every row but the
 * first, a button that moves it up. Both actions launch library calls in the given scope without
 * waiting for them, so the row reacts only once the library changes.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.LibraryRepo
import com.pelvino.app.data.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun LocalListTrackActions(
    scope: CoroutineScope,
    library: LibraryRepo,
    playlistId: Long,
    track: Track,
    index: Int,
    tracks: List<Track>,
) {
    Column {
        // Removal is keyed by the track's id.
        IconButton(onClick = { scope.launch { library.removeFromPlaylist(playlistId, track.id) } }, modifier = Modifier.size(34.dp)) {
            Icon(Icons.Rounded.Close, "Remover", modifier = Modifier.size(18.dp))
        }
        // Hiding the button on row 0 keeps index - 1 from becoming -1.
        if (index > 0) {
            // For example, with ids [a, b, c] and index 2, c is removed to give [a, b], then
            // inserted at 1 to give [a, c, b], and that full order is sent; index must match the
            // row's position in tracks.
            IconButton(onClick = {
                // Move the track one position up in the playlist order
                val order = tracks.map { it.id }.toMutableList()
                val moved = order.removeAt(index)
                order.add(index - 1, moved)
                scope.launch { library.reorder(playlistId, order) }
            }, modifier = Modifier.size(34.dp)) {
                Icon(Icons.Rounded.KeyboardArrowUp, "Subir", modifier = Modifier.size(18.dp))
            }
        }
    }
}

/** Controles da linha numa playlist (remover e subir). */
@Composable
internal fun playlistTrackMenu(
    scope: CoroutineScope,
    library: LibraryRepo,
    playlistId: Long,
    track: Track,
    index: Int,
    tracks: List<Track>,
) = LocalListTrackActions(scope, library, playlistId, track, index, tracks)
