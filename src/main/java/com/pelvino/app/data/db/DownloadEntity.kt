/*
 * Holds one row per download request: the track's columns are embedded under a track_ prefix,
 * which is why the DAO queries name track_id, and the file fields stay empty until the download
 * finishes.
 */
package com.pelvino.app.data.db

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.pelvino.app.data.Track

/**
 * id 0 lets Room generate the key on insert.
 */
@Entity(tableName = "downloads")
// -- Fila de downloads (aba Downloads)
data class DownloadEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @Embedded(prefix = "track_") val track: Track,
    val isVideo: Boolean,
    val options: String,
    val label: String,
    val status: String,
    val progress: Float = 0f,
    val etaSec: Long = 0,
    val stage: String = "",
    val fileUri: String? = null,
    val fileName: String? = null,
    val sizeBytes: Long = 0,
    val error: String? = null,
    val createdAt: Long,
    val finishedAt: Long = 0,
)
