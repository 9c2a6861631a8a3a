// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work comes with issue 3
// ("YouTube stand-in, NewPipe replacement and the server setting").
package org.schabi.newpipe.extractor

import org.schabi.newpipe.extractor.exceptions.ExtractionException

/** Extraction that this stand-in does not do yet. */
internal fun notYet(what: String): Nothing =
    throw ExtractionException("$what: vem com a issue 3 (YouTube stand-in, NewPipe replacement and the server setting)")
