// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work comes with issue 3
// ("YouTube stand-in, NewPipe replacement and the server setting").
package org.schabi.newpipe.extractor.playlist

import java.io.Serializable
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItemsPage
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.notYet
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
        @JvmStatic
        fun getInfo(service: YoutubeService, url: String): PlaylistInfo = notYet("PlaylistInfo $url")

        @JvmStatic
        fun getMoreItems(service: YoutubeService, url: String, page: Page): InfoItemsPage<StreamInfoItem> =
            notYet("PlaylistInfo.getMoreItems $url")
    }
}
