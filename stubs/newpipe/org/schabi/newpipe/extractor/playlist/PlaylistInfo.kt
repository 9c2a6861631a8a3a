// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.playlist

import java.io.Serializable
import org.json.JSONObject
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItemsPage
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.exceptions.ParsingException
import org.schabi.newpipe.extractor.services.youtube.YoutubeJson
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/** A primeira página de uma playlist (ou mix RDAMVM) e a continuação. */
class PlaylistInfo(
    val url: String,
    val name: String,
    val uploaderName: String?,
    val thumbnails: List<Image>,
    val streamCount: Long,
    val relatedItems: List<StreamInfoItem>,
    val nextPage: Page?,
) : Serializable {
    companion object {
        /** GET em [url] como veio: playlist?list=.. ou watch?v=..&list=.. (mix RDAMVM). */
        @JvmStatic
        fun getInfo(service: YoutubeService, url: String): PlaylistInfo {
            val o = JSONObject(YoutubeJson.get(url))
            return PlaylistInfo(
                url, o.getString("name"), YoutubeJson.string(o, "uploaderName"),
                YoutubeJson.images(o.optJSONArray("thumbnails")), o.optLong("streamCount"),
                YoutubeJson.items(o).filterIsInstance<StreamInfoItem>(), YoutubeJson.nextPage(o),
            )
        }

        /** A página seguinte: GET na URL de [page]. */
        @JvmStatic
        fun getMoreItems(service: YoutubeService, url: String, page: Page): InfoItemsPage<StreamInfoItem> {
            val o = JSONObject(YoutubeJson.get(page.url ?: throw ParsingException("página sem URL")))
            return InfoItemsPage(YoutubeJson.items(o).filterIsInstance<StreamInfoItem>(), YoutubeJson.nextPage(o))
        }
    }
}
