// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.search

import java.io.Serializable
import org.json.JSONObject
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.InfoItemsPage
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler
import org.schabi.newpipe.extractor.exceptions.ParsingException
import org.schabi.newpipe.extractor.services.youtube.YoutubeJson
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

/** A primeira página de resultados de uma busca e a continuação. */
class SearchInfo(
    val searchString: String,
    val relatedItems: List<InfoItem>,
    val nextPage: Page?,
) : Serializable {
    companion object {
        @JvmStatic
        fun getInfo(service: YoutubeService, query: SearchQueryHandler): SearchInfo {
            val url = "https://www.youtube.com/results?search_query=" + YoutubeJson.encode(query.searchString) +
                "&filter=" + YoutubeJson.encode(query.contentFilters.firstOrNull() ?: "")
            val o = JSONObject(YoutubeJson.get(url))
            return SearchInfo(query.searchString, YoutubeJson.items(o), YoutubeJson.nextPage(o))
        }

        /** A página seguinte: GET na URL de [page]. */
        @JvmStatic
        fun getMoreItems(service: YoutubeService, query: SearchQueryHandler, page: Page): InfoItemsPage<InfoItem> {
            val o = JSONObject(YoutubeJson.get(page.url ?: throw ParsingException("página sem URL")))
            return InfoItemsPage(YoutubeJson.items(o), YoutubeJson.nextPage(o))
        }
    }
}
