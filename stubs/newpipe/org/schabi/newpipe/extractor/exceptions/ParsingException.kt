// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.exceptions

/** A página ou o link não tinha o que se esperava. */
class ParsingException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
) : ExtractionException(message, cause)
