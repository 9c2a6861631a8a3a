/*
 * Click handler for a song result that branches on selecting, which is fixed when the handler is
 * built. In selection mode it passes the track and the shared selected list to toggleTrack;
 * otherwise it passes the track to MainViewModel.playRadio. Both branches cast item to
 * ResultItem.Song and throw for any other kind of result.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

private class PlayOrSelectAction(
    private val selecting: Boolean,
    private val item: ResultItem,
    private val main: MainViewModel,
    private val selected: SnapshotStateList<Track>,
) : () -> Unit {
    override operator fun invoke() {
        if (selecting) toggleTrack(selected, (item as ResultItem.Song).track)
        else main.playRadio((item as ResultItem.Song).track)
    }
}
