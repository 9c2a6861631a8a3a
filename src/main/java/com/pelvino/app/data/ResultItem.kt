package com.pelvino.app.data

/**
 * Um resultado da busca pode ser musica/video (Song) OU uma playlist/mix
 * (Playlist).
 */
sealed interface ResultItem {
    /**
     * Sealed, so a when over ResultItem must handle both cases. A new case breaks every exhaustive
     * when.
     */
    data class Song(val track: Track) : ResultItem
    data class Playlist(val playlist: PlaylistRef) : ResultItem
}
