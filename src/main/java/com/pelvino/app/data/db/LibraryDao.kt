/*
 * Room DAO for the library: favorites, play history, disliked ids and user playlists with their
 * ordered tracks. Reads are Flows that re-emit when their tables change, and writes are suspend
 * functions. Playlist tracks sit in playlist_tracks keyed by playlistId, ordered by a caller-set
 * position with addedAt breaking ties. lastPosition gives the current maximum for appending.
 */
package com.pelvino.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
// -- Biblioteca (aba Biblioteca)
interface LibraryDao {
    // favoritos
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC") fun favorites(): Flow<List<FavoriteEntity>>
    /**
     * Emits only ids, so membership checks skip loading the embedded track columns.
     */
    @Query("SELECT id FROM favorites") fun favoriteIds(): Flow<List<String>>
    /**
     * REPLACE means adding an existing id again overwrites the row, including its addedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun addFavorite(f: FavoriteEntity)
    @Query("DELETE FROM favorites WHERE id = :id") suspend fun removeFavorite(id: String)
    // historico (com dedupe + contagem)
    @Query("SELECT * FROM history ORDER BY playedAt DESC LIMIT :limit") fun history(limit: Int): Flow<List<HistoryEntity>>
    /**
     * Sorted only by playCount, so rows with equal counts come back in no defined order.
     */
    @Query("SELECT * FROM history ORDER BY playCount DESC LIMIT :limit") fun mostPlayed(limit: Int): Flow<List<HistoryEntity>>
    /**
     * Returns null when the track has no history row; a count update reads this row and then
     * writes it back through putHistory.
     */
    @Query("SELECT * FROM history WHERE id = :id") suspend fun historyItem(id: String): HistoryEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun putHistory(h: HistoryEntity)
    /**
     * Deletes every history row, which also empties mostPlayed.
     */
    @Query("DELETE FROM history") suspend fun clearHistory()
    // nao curti
    @Query("SELECT id FROM disliked") fun dislikedIds(): Flow<List<String>>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun addDisliked(d: DislikedEntity)
    @Query("DELETE FROM disliked WHERE id = :id") suspend fun removeDisliked(id: String)
    // playlists (criar, renomear, excluir, add/remover musicas, tocar em ordem); a capa é a da primeira faixa
    @Query("SELECT p.*, (SELECT COUNT(*) FROM playlist_tracks t WHERE t.playlistId = p.id) AS count, (SELECT t.track_thumb FROM playlist_tracks t WHERE t.playlistId = p.id ORDER BY t.position, t.addedAt LIMIT 1) AS cover FROM playlists p ORDER BY p.createdAt DESC")
    fun playlists(): Flow<List<PlaylistWithCount>>
    /**
     * No conflict strategy, so the insert aborts on a key clash; with id 0 it returns the
     * generated id.
     */
    @Insert suspend fun createPlaylist(p: PlaylistEntity): Long
    @Query("UPDATE playlists SET name = :name WHERE id = :id") suspend fun renamePlaylist(id: Long, name: String)
    @Query("DELETE FROM playlists WHERE id = :id") suspend fun deletePlaylist(id: Long)
    /**
     * Emits null once no playlist has this id, for example after deletePlaylist.
     */
    @Query("SELECT * FROM playlists WHERE id = :id") fun playlist(id: Long): Flow<PlaylistEntity?>
    /**
     * IGNORE skips a row that conflicts with an existing key and returns -1 instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE) suspend fun addToPlaylist(t: PlaylistTrackEntity): Long
    @Query("DELETE FROM playlist_tracks WHERE playlistId = :playlistId AND trackId = :trackId") suspend fun removeFromPlaylist(playlistId: Long, trackId: String)
    @Query("DELETE FROM playlist_tracks WHERE playlistId = :id") suspend fun clearPlaylist(id: Long)
    /**
     * Same ordering as the cover subquery in playlists(), so the cover is the thumbnail of the
     * first track listed here.
     */
    @Query("SELECT * FROM playlist_tracks WHERE playlistId = :id ORDER BY position ASC, addedAt ASC") fun playlistTracks(id: Long): Flow<List<PlaylistTrackEntity>>
    @Query("SELECT trackId FROM playlist_tracks WHERE playlistId = :id") fun playlistTrackIds(id: Long): Flow<List<String>>
    /**
     * MAX over no rows gives null, so an empty playlist returns null and callers must handle that
     * before adding 1.
     */
    @Query("SELECT MAX(position) FROM playlist_tracks WHERE playlistId = :id") suspend fun lastPosition(id: Long): Long?
    @Query("UPDATE playlist_tracks SET position = :position WHERE playlistId = :playlistId AND trackId = :trackId") suspend fun setPosition(playlistId: Long, trackId: String, position: Long)
}
