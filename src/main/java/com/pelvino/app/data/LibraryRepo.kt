package com.pelvino.app.data

import com.pelvino.app.data.db.AppDatabase
import com.pelvino.app.data.db.DislikedEntity
import com.pelvino.app.data.db.FavoriteEntity
import com.pelvino.app.data.db.HistoryEntity
import com.pelvino.app.data.db.LibraryDao
import com.pelvino.app.data.db.PlaylistEntity
import com.pelvino.app.data.db.PlaylistTrackEntity
import com.pelvino.app.data.db.PlaylistWithCount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Librería personal: favoritos, No me gusta, historial de escuchas y listas
 * propias.
 */
class LibraryRepo(db: AppDatabase) {

    private val dao: LibraryDao = db.library()

    /** Añadir/quitar ✔. */
    suspend fun toggleFavorite(track: Track, isFavorite: Boolean) {
        // isFavorite is the current state, so true removes and false adds. The stored copy has no
        // stream URL.
        if (isFavorite) dao.removeFavorite(track.id)
        else dao.addFavorite(FavoriteEntity(track.id, track.forStorage(), System.currentTimeMillis()))
    }

    /** Ids favoritos. */
    val favoriteIds: Flow<Set<String>> = dao.favoriteIds().map { it.toSet() }

    /** Pistas favoritas. */
    val favorites: Flow<List<Track>> = dao.favorites().map { it.map(FavoriteEntity::track) }

    /** Ids marcados como "no me gusta". */
    val dislikedIds: Flow<Set<String>> = dao.dislikedIds().map { it.toSet() }

    /** Marca o desmarca "no me gusta". */
    suspend fun setDisliked(track: Track, disliked: Boolean) {
        // A disliked entry keeps only the id and title, not the whole track.
        if (disliked) dao.addDisliked(DislikedEntity(track.id, track.title, System.currentTimeMillis()))
        else dao.removeDisliked(track.id)
    }

    // ---------- Historial ----------

    /** Pistas escuchadas. */
    fun history(limit: Int = 200): Flow<List<Track>> =
        dao.history(limit).map { it.map(HistoryEntity::track) }

    /** Guarda la escucha y suma uno a su contador. */
    suspend fun recordPlay(track: Track) {
        val existing = dao.historyItem(track.id)
        // A first play stores a count of 1. Later plays add one to the stored count and replace
        // the timestamp.
        dao.putHistory(HistoryEntity(track.id, track.forStorage(), System.currentTimeMillis(), (existing?.playCount ?: 0) + 1))
    }

    suspend fun clearHistory() {
        dao.clearHistory()
    }

    /** Pistas más escuchadas. */
    fun mostPlayed(limit: Int = 20): Flow<List<Track>> =
        dao.mostPlayed(limit).map { it.map(HistoryEntity::track) }

    // ---------- Listas ----------

    val playlists: Flow<List<PlaylistWithCount>> = dao.playlists()

    fun playlist(id: Long): Flow<PlaylistEntity?> = dao.playlist(id)

    fun playlistTracks(id: Long): Flow<List<Track>> =
        dao.playlistTracks(id).map { it.map(PlaylistTrackEntity::track) }

    suspend fun createPlaylist(name: String): Long =
        dao.createPlaylist(PlaylistEntity(name = name.trim(), createdAt = System.currentTimeMillis()))

    suspend fun renamePlaylist(id: Long, name: String) {
        dao.renamePlaylist(id, name.trim())
    }

    suspend fun deletePlaylist(id: Long) {
        // The list's tracks are cleared before the list row is deleted, so no track rows are left
        // pointing at it.
        dao.clearPlaylist(id)
        dao.deletePlaylist(id)
    }

    fun playlistTrackIds(id: Long): Flow<Set<String>> = dao.playlistTrackIds(id).map { it.toSet() }

    /** Añade canciones al final de la lista y devuelve cuántas se insertaron. */
    suspend fun addToPlaylist(id: Long, tracks: List<Track>): Int {
        // New tracks continue after the current last position. With a last position of 3, two
        // tracks get 4 and 5. Position advances even when an insert returns -1, so skipped tracks
        // leave gaps.
        var position = dao.lastPosition(id) ?: 0L
        var added = 0
        for (track in tracks) {
            position += 1
            val inserted = dao.addToPlaylist(PlaylistTrackEntity(id, track.id, track.forStorage(), position)
            )
            // Only inserts that did not return -1 are counted.
            if (inserted != -1L) added++
        }
        return added
    }

    /** Reordena según la lista de ids resultante. */
    suspend fun reorder(id: Long, orderedIds: List<String>) {
        // Positions are rewritten from 1 in list order. Ids missing from orderedIds keep their old
        // position.
        orderedIds.forEachIndexed { index, trackId -> dao.setPosition(id, trackId, (index + 1).toLong()) }
    }

    suspend fun removeFromPlaylist(id: Long, trackId: String) {
        dao.removeFromPlaylist(id, trackId)
    }

    /** Quita varias pistas de una lista. */
    suspend fun removeFromPlaylist(id: Long, trackIds: Collection<String>) {
        trackIds.forEach { dao.removeFromPlaylist(id, it) }
    }

    /** Copia para guardar sin URL; las pistas "dev-" se guardan tal cual. */
    private fun Track.forStorage(): Track = if (id.startsWith("dev-")) this else copy(localUri = null)
}
