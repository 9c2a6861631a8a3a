// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.services.youtube

import org.schabi.newpipe.extractor.exceptions.ParsingException

/** Tira o id (11 caracteres) de um link de vídeo do YouTube. */
class YoutubeStreamLinkHandlerFactory {
    /**
     * Aceita watch?v=, youtu.be/, /shorts/, /embed/, /live/ e /v/ (também em music. e m.);
     * outro link lança [ParsingException].
     */
    fun getId(url: String): String {
        val m = ID_PATTERNS.firstNotNullOfOrNull { it.find(url) }
            ?: throw ParsingException("não é um link de vídeo do YouTube: $url")
        return m.groupValues[1]
    }

    private companion object {
        private const val HOST = """^(?:https?://)?(?:[a-z0-9-]+\.)*(?:youtube\.com|youtube-nocookie\.com)"""
        private val ID_PATTERNS = listOf(
            Regex("""$HOST/watch/?\?(?:[^#]*&)?v=([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])""", RegexOption.IGNORE_CASE),
            Regex("""$HOST/(?:shorts|embed|live|v)/([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])""", RegexOption.IGNORE_CASE),
            Regex("""^(?:https?://)?youtu\.be/([A-Za-z0-9_-]{11})(?![A-Za-z0-9_-])""", RegexOption.IGNORE_CASE),
        )
    }
}
