// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.linkhandler

import java.io.Serializable

/** Uma busca: o texto, os filtros de conteúdo e o de ordenação. */
class SearchQueryHandler(
    val searchString: String,
    val contentFilters: List<String>,
    val sortFilter: String,
) : Serializable
