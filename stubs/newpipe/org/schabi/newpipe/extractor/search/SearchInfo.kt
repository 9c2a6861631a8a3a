// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work comes with issue 3
// ("YouTube stand-in, NewPipe replacement and the server setting").
package org.schabi.newpipe.extractor.search

import java.io.Serializable
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.InfoItemsPage
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler
import org.schabi.newpipe.extractor.notYet
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

/** A primeira página de resultados de uma busca e a continuação. */
class SearchInfo(
    val searchString: String,
    val relatedItems: List<InfoItem>,
    val nextPage: Page?,
) : Serializable {
    companion object {
        @JvmStatic
        fun getInfo(service: YoutubeService, query: SearchQueryHandler): SearchInfo =
            notYet("SearchInfo \"${query.searchString}\"")

        @JvmStatic
        fun getMoreItems(service: YoutubeService, query: SearchQueryHandler, page: Page): InfoItemsPage<InfoItem> =
            notYet("SearchInfo.getMoreItems \"${query.searchString}\"")
    }
}
