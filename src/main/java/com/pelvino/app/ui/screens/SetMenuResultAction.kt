/*
 * Callback that stores a song result's track in MainViewModel.menuTrack; if the item is not a
 * song, the cast throws.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.ResultItem
import com.pelvino.app.ui.MainViewModel

private class SetMenuResultAction(
    private val main: MainViewModel,
    private val item: ResultItem,
) : () -> Unit {
    override operator fun invoke() {
        main.menuTrack.value = (item as ResultItem.Song).track
    }
}
