// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.services.youtube

import org.schabi.newpipe.extractor.localization.Localization

/** Reconhece de que cliente veio uma URL de stream (parâmetro "c") e o User-Agent que ela pede. */
object YoutubeParsingHelper {
    @JvmStatic
    fun isAndroidStreamingUrl(url: String): Boolean = client(url) == "ANDROID"

    @JvmStatic
    fun isIosStreamingUrl(url: String): Boolean = client(url) == "IOS"

    @JvmStatic
    fun isVisionOsStreamingUrl(url: String): Boolean = client(url) == "VISIONOS"

    @JvmStatic
    fun getAndroidUserAgent(localization: Localization?): String =
        "com.google.android.youtube (Linux; U; Android; ${country(localization)}) gzip"

    @JvmStatic
    fun getIosUserAgent(localization: Localization?): String =
        "com.google.ios.youtube (iPhone; U; CPU iOS like Mac OS X; ${country(localization)})"

    @JvmStatic
    fun getVisionOsUserAgent(localization: Localization?): String =
        "com.google.ios.youtube (Apple Vision; U; CPU visionOS like Mac OS X; ${country(localization)})"

    private fun country(localization: Localization?): String = localization?.countryCode ?: "US"

    /** O valor do parâmetro "c" da query, em maiúsculas; null sem ele. */
    private fun client(url: String): String? =
        Regex("""[?&]c=([^&#]*)""").find(url)?.groupValues?.get(1)?.uppercase()
}
