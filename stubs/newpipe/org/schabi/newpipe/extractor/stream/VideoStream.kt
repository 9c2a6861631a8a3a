// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.stream

import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.services.youtube.ItagItem

/** Stream de vídeo (só vídeo quando [isVideoOnly]) com a sua altura. */
class VideoStream(
    content: String,
    isUrl: Boolean,
    format: MediaFormat?,
    deliveryMethod: DeliveryMethod,
    itagItem: ItagItem?,
    val height: Int,
    val isVideoOnly: Boolean,
) : Stream(content, isUrl, format, deliveryMethod, itagItem)
