/*
 * Room row linking a playlist to a track, storing the track's fields under "track_" columns plus
 * its position and when it was added.
 */
package com.pelvino.app.data.db

import androidx.room.Embedded
import androidx.room.Entity
import com.pelvino.app.data.Track

/**
 * The composite key allows each track at most once per playlist.
 */
@Entity(tableName = "playlist_tracks", primaryKeys = ["playlistId", "trackId"])
data class PlaylistTrackEntity(
    val playlistId: Long,
    val trackId: String,
    @Embedded(prefix = "track_") val track: Track,
    val position: Long,
    val addedAt: Long = System.currentTimeMillis(),
)
