package com.pelvino.app.data.db

import com.pelvino.app.data.Track

/**
 * Links a track to a playlist; position orders it within that playlist.
 */
data class PlaylistTrackEntity(
    val playlistId: Long,
    val trackId: String,
    val track: Track,
    val position: Long
)
