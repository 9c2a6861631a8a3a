// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.suggestion

import org.json.JSONArray
import org.schabi.newpipe.extractor.services.youtube.YoutubeJson

/** Sugestões de busca para um texto. */
class SuggestionExtractor {
    /** A resposta é ["texto", ["sugestão", ...]]. */
    fun suggestionList(query: String): List<String> {
        val a = JSONArray(YoutubeJson.get(
            "https://suggestqueries-clients6.youtube.com/complete/search?client=youtube&q=" + YoutubeJson.encode(query)))
        val list = a.getJSONArray(1)
        return (0 until list.length()).map { list.getString(it) }
    }
}
