/*
 * Renders one track row of a lazy browse list. It reads the track at the given index, marks it as
 * playing when its id matches the player's current track, and marks it as downloaded when its id
 * is in the downloaded set. Row taps queue playback, and thumbnail taps start a radio.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow

internal class YtmBrowseScreenItem(private val items: List<Track>, private val main: MainViewModel, private val playing: State<PlayerState>, private val downloaded: State<Set<String>>, private val tracks: MutableState<List<Track>>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val t = this.items[index]
        val p = this.playing.value.current?.id == t.id
        val dl = t.id in downloaded.value
        TrackRow(
            t, onClick = {
                main.player.setQueue(
                    tracks.value,
                    index
                ); main.player.playCurrent()
            },
            onThumbClick = { main.playRadio(t) },
            onMore = YtmBrowseMenuAction(main, t),
            playing = p, downloaded = dl
        )
    }

}
