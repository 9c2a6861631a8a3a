// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work comes with issue 3
// ("YouTube stand-in, NewPipe replacement and the server setting").
package org.schabi.newpipe.extractor.suggestion

import org.schabi.newpipe.extractor.notYet

/** Sugestões de busca para um texto. */
class SuggestionExtractor {
    fun suggestionList(query: String): List<String> = notYet("sugestões \"$query\"")
}
