/*
 * Builds the tap callback for a local list row; the selecting flag is captured when the callback
 * is created, so a callback keeps the mode it was built in until it is created again.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

private class LocalListPlayAction(
    private val selecting: Boolean,
    private val track: Track,
    private val main: MainViewModel,
    private val tracks: List<Track>,
    private val index: Int,
    private val selected: SnapshotStateList<String>,
) : () -> Unit {
    override fun invoke() {
        // In selection mode only the track's id is toggled and nothing plays; otherwise play gets
        // the whole list plus the tapped index, which must point at this track within tracks.
        if (selecting) toggleSelectedId(selected, track.id) else main.play(tracks, index)
    }
}

/** Toque numa linha da lista local: alterna a seleção ou toca a lista a partir dela. */
internal fun trackTapAction(
    selecting: Boolean,
    track: Track,
    main: MainViewModel,
    tracks: List<Track>,
    index: Int,
    selected: SnapshotStateList<String>,
): () -> Unit = LocalListPlayAction(selecting, track, main, tracks, index, selected)
