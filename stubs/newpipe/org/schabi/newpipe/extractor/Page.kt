// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor

import java.io.Serializable

/** Continuação de uma lista: a URL (e o id, se houver) da próxima página. */
class Page @JvmOverloads constructor(
    val url: String?,
    val id: String? = null,
    val body: ByteArray? = null,
) : Serializable {
    companion object {
        /** Válida quando existe e tem URL ou id. */
        @JvmStatic
        fun isValid(page: Page?): Boolean =
            page != null && (!page.url.isNullOrEmpty() || !page.id.isNullOrEmpty())
    }
}
