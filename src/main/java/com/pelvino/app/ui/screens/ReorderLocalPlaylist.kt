/*
 * Suspends while passing the playlist id and a full track-id order straight to the library's
 * reorder.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.LibraryRepo

internal suspend fun reorderLocalPlaylist(
    library: LibraryRepo,
    playlistId: Long,
    order: List<String>,
) {
    library.reorder(playlistId, order)
}
