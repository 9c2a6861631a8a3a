/*
 * Builds a lazy list key for one shelf by passing its index and its track list to the supplied key
 * function.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track

private class YtmShelvesItemKey(private val key: (Int, Any?) -> Any, private val items: List<List<Track>>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key.invoke(index, this.items[index])
    }

}
