package com.pelvino.app.data.db

/**
 * Playlist summary row; cover is the first track's thumb, null for an empty playlist.
 */
data class PlaylistWithCount(
    val id: Long,
    val name: String,
    val count: Int,
    val cover: String?
)
