// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.downloader

/** A resposta HTTP entregue pelo Downloader; [latestUrl] é a URL final, depois de redirecionamentos. */
class Response(
    private val code: Int,
    private val message: String,
    private val headers: Map<String, List<String>>,
    private val body: String?,
    private val finalUrl: String,
) {
    fun responseCode(): Int = code
    fun responseMessage(): String = message
    fun responseHeaders(): Map<String, List<String>> = headers
    fun responseBody(): String = body ?: ""
    fun latestUrl(): String = finalUrl
}
