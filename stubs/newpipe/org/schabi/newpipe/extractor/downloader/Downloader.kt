// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.downloader

/** O HTTP que o extractor usa; o app entrega o seu (NewPipeDownloader, OkHttp). */
abstract class Downloader {
    /** Faz a requisição; um HTTP 429 sai como ReCaptchaException. */
    abstract fun execute(request: Request): Response
}
