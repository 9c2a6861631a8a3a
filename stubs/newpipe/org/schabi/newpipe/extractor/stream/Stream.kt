// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.stream

import java.io.Serializable
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.services.youtube.ItagItem

/** Um stream: o conteúdo (uma URL quando [isUrl]), formato, entrega e o itag de origem. */
abstract class Stream(
    val content: String,
    val isUrl: Boolean,
    val format: MediaFormat?,
    val deliveryMethod: DeliveryMethod,
    val itagItem: ItagItem?,
) : Serializable
