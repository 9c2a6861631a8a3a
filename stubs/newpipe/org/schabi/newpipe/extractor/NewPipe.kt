// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.Localization

/** Estado global: o downloader e a localização que o app entrega em [init]. */
object NewPipe {
    private var downloader: Downloader? = null
    private var localization: Localization = Localization("en", "GB")
    private var contentCountry: ContentCountry = ContentCountry("GB")

    @JvmStatic
    fun init(d: Downloader, l: Localization, c: ContentCountry) {
        downloader = d
        localization = l
        contentCountry = c
    }

    @JvmStatic
    fun getDownloader(): Downloader =
        downloader ?: throw IllegalStateException("NewPipe.init não foi chamado")

    @JvmStatic
    fun getPreferredLocalization(): Localization = localization

    @JvmStatic
    fun getPreferredContentCountry(): ContentCountry = contentCountry
}
