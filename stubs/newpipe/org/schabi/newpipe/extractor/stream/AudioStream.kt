// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.stream

import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.services.youtube.ItagItem

/** Stream só de áudio; bitrates em bits/s ou kbps conforme a origem, 0 quando desconhecidos. */
class AudioStream(
    content: String,
    isUrl: Boolean,
    format: MediaFormat?,
    deliveryMethod: DeliveryMethod,
    itagItem: ItagItem?,
    val averageBitrate: Int,
    val bitrate: Int,
    val audioTrackType: AudioTrackType?,
) : Stream(content, isUrl, format, deliveryMethod, itagItem)
