/*
 * Callback that, on each call, passes the track, main view model, picked list and the in-playlist
 * set read at that moment to toggle.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class ToggleTrackSecond(
    private val track: Track,
    private val main: MainViewModel,
    private val picked: SnapshotStateList<Track>,
    private val inPlaylist: State<Set<String>>,
) : () -> Unit {
    override fun invoke() { toggle(main, picked, inPlaylist.value, track) }
}
