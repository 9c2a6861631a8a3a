/*
 * Builds one track row for a list screen. The list kind, selection mode, player state, downloaded
 * set and query decide whether the row shows as playing, saved, selected or reorderable.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pelvino.app.data.LibraryRepo
import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.TrackListItem(
    index: Int,
    items: List<Track>,
    kind: String,
    selecting: Boolean,
    selected: SnapshotStateList<String>,
    main: MainViewModel,
    tracks: List<Track>,
    playing: State<PlayerState>,
    downloaded: State<Set<String>>,
    query: MutableState<String>,
    scope: CoroutineScope,
    library: LibraryRepo,
    playlistId: Long,
) = items[index].let { t ->
    val isPlaying = playing.value.current?.id == t.id
    // In offline and device lists, saved is always false, so the downloaded marker is hidden.
    val offlineView = kind == "offline" || kind == "device"
    val saved = !offlineView && downloaded.value.contains(t.id)
    // Null outside selection mode, distinct from false for an unselected track.
    val sel = if (selecting) selected.contains(t.id) else null
    // Reordering needs a playlist and a blank query; a query of "a" drops the extra menu.
    val canReorder = kind == "playlist" && query.value.isBlank()
    TrackRow(
        t,
        onClick = trackTapAction(selecting, t, main, tracks, index, selected),
        onMore = trackMenuAction(main, t),
        playing = isPlaying,
        showDownloaded = saved,
        extraMenu = if (canReorder) { { playlistTrackMenu(scope, library, playlistId, t, index, tracks) } } else null,
        selected = sel,
        onSelect = trackSelectAction(selected, t),
    )
}
