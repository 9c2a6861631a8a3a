/*
 * Builds a lazy-list row key by passing the row's index and its track to the given key function.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track

internal class YtPlaylistItemKey(private val key: (Int, Track) -> String, private val items: List<Track>) : (Int) -> String {
    override fun invoke(i: Int): String = key(i, items[i])
}
