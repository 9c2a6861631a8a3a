// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.localization

import java.io.Serializable

/** Idioma e país preferidos para as respostas. */
class Localization @JvmOverloads constructor(
    val languageCode: String,
    val countryCode: String? = null,
) : Serializable {
}
