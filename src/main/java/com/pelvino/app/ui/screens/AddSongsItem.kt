/*
 * Renders one row of a lazy add-songs list, marking tracks already in the playlist or picked, and
 * sends taps and long-presses to handlers that share the caller's picked list. Reading the state
 * values during composition keeps each row in step with those sets.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow

class AddSongsItem(
    private val items: List<Track>,
    private val inPlaylistState: State<Set<String>>,
    private val main: MainViewModel,
    private val picked: SnapshotStateList<Track>,
    private val fonteState: MutableState<Fonte>,
    private val downloadedState: State<Set<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val track = items[i]
        val inPl = track.id in inPlaylistState.value
        // The row is checked if the track is in the playlist or any picked entry has the same id,
        // even when that entry is a different object.
        TrackRow(
            track = track,
            onClick = { toggle(main, picked, inPlaylistState.value, track) },
            onLongClick = { removeTrack(track, main, picked, inPlaylistState) },
            // The downloaded marker is only shown when browsing a source other than downloads or the device
            isDownloaded = fonteState.value != Fonte.BAIXADAS &&
                fonteState.value != Fonte.APARELHO &&
                track.id in downloadedState.value,
            trailingChecked = inPl || picked.any { it.id == track.id },
            badgeText = if (inPl) "Já está" else null
        )
    }
}

/** Tira a música das marcadas (por id); o que já está na playlist não muda. */
internal fun removeTrack(
    track: Track,
    main: MainViewModel,
    picked: SnapshotStateList<Track>,
    inPlaylist: State<Set<String>>,
) {
    // Matching by id removes every picked entry with that id; an unknown id leaves the list
    // unchanged.
    picked.removeAll { it.id == track.id }
}
