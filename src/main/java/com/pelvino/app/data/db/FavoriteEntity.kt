package com.pelvino.app.data.db

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelvino.app.data.Track

// -- faixa favorita
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val id: String,
    @Embedded(prefix = "track_") val track: Track,
    val addedAt: Long,
)
