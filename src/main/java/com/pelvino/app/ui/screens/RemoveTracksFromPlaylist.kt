/*
 * Passes the playlist id and track ids straight to the library.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.LibraryRepo

suspend fun removeTracksFromPlaylist(library: LibraryRepo, playlistId: Long, ids: List<String>) {
    library.removeFromPlaylist(playlistId, ids)
}
