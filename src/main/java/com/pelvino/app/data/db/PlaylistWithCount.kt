package com.pelvino.app.data.db

/**
 * Playlist summary row; cover is nullable, so a playlist may lack one.
 */
data class PlaylistWithCount(
    val id: Long,
    val name: String,
    val count: Int,
    val cover: String?
)
