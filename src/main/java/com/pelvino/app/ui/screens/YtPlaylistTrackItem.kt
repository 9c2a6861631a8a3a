/*
 * Composable that draws one playlist row as a TrackRow. The row is marked current when its id
 * matches the player's current track, and downloaded when its id is in the downloaded set. Its
 * play and menu callbacks are PlayTrackAction and SetMenuTrackAction.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow

internal class YtPlaylistTrackItem(private val items: List<Track>, private val main: MainViewModel, private val playing: State<PlayerState>, private val downloaded: State<Set<String>>, private val tracks: MutableState<List<Track>>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        // Each callback is remembered, keyed on main and i or on main and t, so it is reused
        // across recompositions until those values change; tracks is not part of either key.
        TrackRow(track = t, isCurrent = playing.value.current?.id == t.id, downloaded = t.id in downloaded.value, onPlay = remember(main, i) { PlayTrackAction(main, i, tracks) }, onMenu = remember(main, t) { SetMenuTrackAction(main, t) })
    }
}
