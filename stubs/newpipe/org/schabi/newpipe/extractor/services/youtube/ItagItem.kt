// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.services.youtube

import java.io.Serializable

/** Dados do itag de um stream; [contentLength] em bytes, 0 quando desconhecido. */
class ItagItem(val contentLength: Long) : Serializable
