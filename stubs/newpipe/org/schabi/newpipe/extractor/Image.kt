// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor

import java.io.Serializable

/** Uma imagem (thumbnail) com suas dimensões; 0 quando desconhecidas. */
class Image(
    val url: String,
    val height: Int,
    val width: Int,
) : Serializable
