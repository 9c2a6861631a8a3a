/*
 * Content-type lookup that gives null for every row index.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track

internal class YtPlaylistItemContentType(private val items: List<Track>) : (Int) -> String? {
    /**
     * items[i] still throws for an out-of-range index.
     */
    override fun invoke(i: Int): String? { val it = items[i]; return null }
}
