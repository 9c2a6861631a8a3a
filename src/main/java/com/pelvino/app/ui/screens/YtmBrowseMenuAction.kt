/*
 * Click handler that stores its track in the view model's menuTrack state.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class YtmBrowseMenuAction(
    private val main: MainViewModel,
    private val track: Track,
) : () -> Unit {
    override fun invoke() {
        main.menuTrack.value = track
    }
}
