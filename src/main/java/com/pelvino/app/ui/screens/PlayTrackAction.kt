/*
 * Callable that starts playback through the view model at a fixed index.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class PlayTrackAction(private val main: MainViewModel, private val i: Int, private val tracks: MutableState<List<Track>>) : () -> Unit {
    /**
     * Reads the list when invoked, so the current contents of tracks are used.
     */
    override fun invoke() { main.play(tracks.value, i) }
}
