/*
 * Callback that passes a song result's track and the shared selected list to toggleTrack, as
 * PlayOrSelectAction does in selection mode.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.Track

private class ToggleSelectionAction(
    private val item: ResultItem,
    private val selected: SnapshotStateList<Track>,
) : () -> Unit {
    override operator fun invoke() {
        toggleTrack(selected, (item as ResultItem.Song).track)
    }
}
