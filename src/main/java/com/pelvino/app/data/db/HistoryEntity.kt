/*
 * Keeps one history row per track id, so with putHistory's REPLACE a replay overwrites that row;
 * playedAt orders recents and playCount orders most played.
 */
package com.pelvino.app.data.db

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelvino.app.data.Track

@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey val id: String,            // track id
    @Embedded(prefix = "track_") val track: Track,
    val playedAt: Long,
    val playCount: Int,
)
