/*
 * Room DAO over the downloads table that backs the download queue. Rows enter through insert,
 * workers read queued() and report progress, and each row ends with markDone or setStatus, while
 * the list screens observe Flow queries that re-emit when the table changes. Rows with status
 * 'done' or 'processing' count as finished for the audio and video lists and for downloadedIds.
 * Status and stage are plain strings matched literally, so writers must store exactly the SQL
 * literals used here.
 */
package com.pelvino.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
// -- Fila de downloads (aba Downloads)
interface DownloadDao {
    /**
     * REPLACE overwrites a row with the same id; with id 0 Room autogenerates one and returns the
     * new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insert(d: DownloadEntity): Long
    @Query("SELECT * FROM downloads ORDER BY createdAt DESC") fun all(): Flow<List<DownloadEntity>>
    @Query("SELECT * FROM downloads WHERE status IN ('done','processing') AND isVideo=0 ORDER BY finishedAt DESC") fun doneAudio(): Flow<List<DownloadEntity>>
    @Query("SELECT * FROM downloads WHERE status IN ('done','processing') AND isVideo=1 ORDER BY finishedAt DESC") fun doneVideo(): Flow<List<DownloadEntity>>
    /**
     * DISTINCT collapses several finished downloads of one track, such as an audio and a video
     * row, into a single id.
     */
    @Query("SELECT DISTINCT track_id FROM downloads WHERE status IN ('done','processing') AND fileUri IS NOT NULL") fun downloadedIds(): Flow<List<String>>
    @Query("SELECT * FROM downloads WHERE track_id = :trackId AND status IN ('done','processing') AND fileUri IS NOT NULL") suspend fun doneByTrack(trackId: String): List<DownloadEntity>
    /**
     * Active rows in the 'conversão ffmpeg' stage are exactly the ones requeueStuck skips, so
     * between them the two queries cover every active row.
     */
    @Query("SELECT * FROM downloads WHERE status = 'queued' OR (status = 'active' AND stage = 'conversão ffmpeg')") suspend fun queued(): List<DownloadEntity>
    /**
     * Other active rows return to the queue ('queued', stage 'na fila') with zero progress.
     */
    @Query("UPDATE downloads SET status = 'queued', stage = 'na fila', progress = 0, etaSec = 0 WHERE status = 'active' AND stage != 'conversão ffmpeg'") suspend fun requeueStuck()
    /**
     * Not suspend, so it runs on the calling thread, and the builder does not allow main-thread
     * queries.
     */
    @Query("UPDATE downloads SET progress = :progress, etaSec = :eta, stage = :stage WHERE id = :id") fun setProgressBlocking(id: Long, progress: Float, eta: Long, stage: String)
    @Query("SELECT * FROM downloads WHERE id = :id") suspend fun get(id: Long): DownloadEntity?
    @Query("DELETE FROM downloads WHERE id = :id") suspend fun delete(id: Long)
    /**
     * Clears error and restores the same state requeueStuck sets, so queued() returns the row
     * again.
     */
    @Query("UPDATE downloads SET status = 'queued', progress = 0, etaSec = 0, stage = 'na fila', error = NULL WHERE id = :id") suspend fun resetForRetry(id: Long)
    /**
     * finishedAt changes only when at > 0; setStatus(id, status) keeps the old timestamp, and the
     * default error of null clears any earlier message.
     */
    @Query("UPDATE downloads SET status = :status, error = :error, finishedAt = CASE WHEN :at > 0 THEN :at ELSE finishedAt END WHERE id = :id") suspend fun setStatus(id: Long, status: String, error: String? = null, at: Long = 0)
    /**
     * The warning goes into error, so a finished row can still carry a message; progress is forced
     * to 1.0 and the title is overwritten.
     */
    @Query("UPDATE downloads SET status='done', fileUri=:uri, fileName=:name, sizeBytes=:size, finishedAt=:at, track_title=:title, error=:warning, progress=1.0 WHERE id=:id") suspend fun markDone(id: Long, uri: String, name: String, size: Long, at: Long, title: String, warning: String?)
}
