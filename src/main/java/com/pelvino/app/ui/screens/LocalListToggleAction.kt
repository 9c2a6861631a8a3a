/*
 * Builds a callback that always toggles the track's id in the shared selection list, whatever mode
 * the screen is in, unlike the tap callback.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pelvino.app.data.Track

private class LocalListToggleAction(
    private val track: Track,
    private val selected: SnapshotStateList<String>,
) : () -> Unit {
    override fun invoke() {
        toggleSelectedId(selected, track.id)
    }
}

/** Alterna a faixa na seleção. */
internal fun trackSelectAction(selected: SnapshotStateList<String>, track: Track): () -> Unit =
    LocalListToggleAction(track, selected)
