// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.services.youtube

import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler

/** Monta a busca; os filtros de conteúdo são "music_songs", "videos", "music_albums" e "playlists". */
class YoutubeSearchQueryHandlerFactory {
    fun fromQuery(query: String, contentFilters: List<String>, sortFilter: String): SearchQueryHandler =
        SearchQueryHandler(query, contentFilters, sortFilter)
}
