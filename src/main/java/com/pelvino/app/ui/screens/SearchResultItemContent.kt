/*
 * Renders one row of a lazy search-result list by index. Song results become track rows wired to
 * play, queue and selection actions, and playlist results become playlist rows that call the open
 * callback. Selection state lives in the shared snapshot list, which the view model side does not
 * touch.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow

private class SearchResultItemContent(private val items: List<ResultItem>, private val selecting: Boolean, private val selected: SnapshotStateList<Track>, private val main: MainViewModel, private val openPlaylist: (PlaylistRef) -> Unit, private val playerState: State<PlayerState>, private val downloaded: State<Set<String>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        when (item) {
            is ResultItem.Song -> TrackRow(item.track, onPlay = {
                // In selection mode a tap toggles the track instead of playing it
                if (selecting) {
                    // Membership is checked by track id rather than by object identity, and
                    // removeAll drops every entry with that id.
                    if (selected.any { it.id == item.track.id }) {
                        selected.removeAll { it.id == item.track.id }
                    } else {
                        selected.add(item.track)
                    }
                } else {
                    // Outside selection mode, onPlay and onClick both end up playing the track.
                    main.play(item.track)
                }
            }, onClick = {
                main.play(item.track)
            }, isCurrent = playerState.value.current?.id == item.track.id, isDownloaded = downloaded.value.contains(
                item.track.id
            ), onQueue = {
                main.enqueue(item.track)
            }, selected = if (selecting) selected.any {
                // The row gets null outside selection mode, and a membership flag while selecting.
                it.id == item.track.id
            } else null, onLongPress = {
                toggleTrack(selected, item.track)
            })
            is ResultItem.Playlist -> PlaylistRow(item.playlist, onClick = {
                openPlaylist(item.playlist)
            })
        }
    }
}
