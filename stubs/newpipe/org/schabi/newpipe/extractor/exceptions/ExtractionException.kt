// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.exceptions

import java.io.IOException

/** Falha ao buscar ou interpretar uma página. */
open class ExtractionException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
) : IOException(message, cause)
