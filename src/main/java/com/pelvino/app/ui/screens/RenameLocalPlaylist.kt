/*
 * Passes a new playlist name straight to the library's rename call.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.LibraryRepo

suspend fun renameLocalPlaylist(library: LibraryRepo, playlistId: Long, name: String) {
    library.renamePlaylist(playlistId, name)
}
