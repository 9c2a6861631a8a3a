/*
 * Callback that passes a playlist result's PlaylistRef to openPlaylist; if item is not a
 * ResultItem.Playlist, the cast throws.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.ResultItem

private class OpenPlaylistAction(
    private val openPlaylist: (PlaylistRef) -> Unit,
    private val item: ResultItem,
) : () -> Unit {
    override operator fun invoke() {
        openPlaylist((item as ResultItem.Playlist).playlist)
    }
}
