// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor

/** Uma página de itens e a continuação, se houver. */
class InfoItemsPage<T : InfoItem>(
    val items: List<T>,
    val nextPage: Page?,
)
