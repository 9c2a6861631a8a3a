// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor

import java.io.Serializable

/** Item de uma lista (busca, playlist, relacionados). */
abstract class InfoItem(
    val url: String,
    val name: String,
    val thumbnails: List<Image>,
) : Serializable
