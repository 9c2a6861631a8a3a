/*
 * Renders one track row of a lazy list. The row is marked as playing when its id matches the
 * player's current track, and as downloaded when its id is in the downloaded set. Tapping it plays
 * the tracks list from this index, and the more button opens the track menu.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow

internal class MixItemContent(
    private val items: List<Track>,
    private val main: MainViewModel,
    private val tracks: List<Track>,
    private val playing: State<PlayerState>,
    private val downloaded: State<Set<String>>
) {
    @Composable
    public operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val track: Track = items[index]
        val cur: Track? = playing.value.current
        // With no current track, the comparison is against null and yields false, so no row is
        // marked as playing.
        val isPlaying: Boolean = cur?.id == track.id
        val isDownloaded: Boolean = downloaded.value.contains(track.id)
        TrackRow(
            track = track,
            onClick = { main.play(tracks, index) },
            onMore = { main.menuTrack.value = track },
            playing = isPlaying,
            downloaded = isDownloaded
        )
    }
}
