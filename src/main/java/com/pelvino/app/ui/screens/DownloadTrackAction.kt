/*
 * Callback that passes one song's track, wrapped in a one-element list, and that track's title to
 * MainViewModel.download.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.ResultItem
import com.pelvino.app.ui.MainViewModel

private class DownloadTrackAction(
    private val main: MainViewModel,
    private val item: ResultItem,
) : () -> Unit {
    override operator fun invoke() {
        main.download(listOf((item as ResultItem.Song).track), item.track.title)
    }
}
