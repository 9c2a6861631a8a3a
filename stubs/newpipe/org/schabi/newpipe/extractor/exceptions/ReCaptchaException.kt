// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.exceptions

/** O serviço pediu um captcha (ou limitou as requisições) em [url]. */
class ReCaptchaException(message: String, val url: String) : ExtractionException(message)
