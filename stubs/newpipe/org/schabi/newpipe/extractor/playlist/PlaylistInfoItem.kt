// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.playlist

import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem

/** Uma playlist ou álbum numa lista de resultados. */
class PlaylistInfoItem(
    url: String,
    name: String,
    thumbnails: List<Image>,
    val uploaderName: String?,
    val streamCount: Long,
) : InfoItem(url, name, thumbnails)
