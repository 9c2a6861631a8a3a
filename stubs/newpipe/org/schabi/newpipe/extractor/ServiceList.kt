// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.services.youtube.YoutubeService

/** Os serviços conhecidos; só o YouTube. */
object ServiceList {
    @JvmField
    val YouTube: YoutubeService = YoutubeService()
}
