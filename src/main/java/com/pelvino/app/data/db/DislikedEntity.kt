package com.pelvino.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

// -- faixas marcadas como "nao curti"
@Entity(tableName = "disliked")
data class DislikedEntity(
    @PrimaryKey val id: String,
    val title: String,
    val at: Long,
)
