/*
 * Click handler that plays the track list from its index, reading the list at click time rather
 * than when it was created.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class YtmBrowsePlayAction(
    private val main: MainViewModel,
    private val index: Int,
    private val tracksState: MutableState<List<Track>>,
) : () -> Unit {
    override fun invoke() {
        main.play(tracksState.value, index)
    }
}
