/*
 * Callable that stores one track in the view model's menuTrack state when invoked.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class SetMenuTrackAction(private val main: MainViewModel, private val t: Track) : () -> Unit {
    override fun invoke() { main.menuTrack.value = t }
}
