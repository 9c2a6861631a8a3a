// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.stream

import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem

/** Um vídeo numa lista; [duration] em segundos. */
class StreamInfoItem(
    url: String,
    name: String,
    thumbnails: List<Image>,
    val streamType: StreamType,
    val uploaderName: String?,
    val duration: Long,
) : InfoItem(url, name, thumbnails)
