/*
 * Wraps a view model and a track in a no-argument callback that, when run, stores that track in
 * menuTrack.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

private class LocalListMenuAction(
    private val main: MainViewModel,
    private val track: Track,
) : () -> Unit {
    override fun invoke() {
        main.menuTrack.value = track
    }
}

/** Abre o menu da faixa. */
internal fun trackMenuAction(main: MainViewModel, track: Track): () -> Unit = LocalListMenuAction(main, track)
