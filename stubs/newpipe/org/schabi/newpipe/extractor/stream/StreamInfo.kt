// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work comes with issue 3
// ("YouTube stand-in, NewPipe replacement and the server setting").
package org.schabi.newpipe.extractor.stream

import java.io.Serializable
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.notYet
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

/** A página de um vídeo: dados, streams e relacionados; [duration] em segundos. */
class StreamInfo(
    val url: String,
    val name: String,
    val uploaderName: String,
    val duration: Long,
    val thumbnails: List<Image>,
    val videoOnlyStreams: List<VideoStream>,
    val audioStreams: List<AudioStream>,
    val relatedItems: List<InfoItem>,
) : Serializable {
    companion object {
        @JvmStatic
        fun getInfo(service: YoutubeService, url: String): StreamInfo = notYet("StreamInfo $url")
    }
}
