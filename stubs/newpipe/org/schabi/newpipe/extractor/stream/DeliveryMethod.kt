// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.stream

/** Como o stream é entregue: um arquivo progressivo ou um manifesto. */
enum class DeliveryMethod { PROGRESSIVE_HTTP, DASH, HLS }
