// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.downloader

/** Uma requisição do extractor: método, URL, headers (vários valores por nome) e corpo. */
class Request @JvmOverloads constructor(
    private val method: String,
    private val address: String,
    private val headerMap: Map<String, List<String>> = emptyMap(),
    private val data: ByteArray? = null,
) {
    fun httpMethod(): String = method
    fun url(): String = address
    fun headers(): Map<String, List<String>> = headerMap
    fun dataToSend(): ByteArray? = data
}
