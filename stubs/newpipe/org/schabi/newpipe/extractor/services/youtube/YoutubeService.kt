// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.services.youtube

import org.schabi.newpipe.extractor.suggestion.SuggestionExtractor

/** O serviço YouTube: links de vídeo, buscas e sugestões. Construir não faz rede. */
class YoutubeService {
    val streamLHFactory = YoutubeStreamLinkHandlerFactory()
    val searchQHFactory = YoutubeSearchQueryHandlerFactory()
    val suggestionExtractor = SuggestionExtractor()
}
