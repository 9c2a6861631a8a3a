/*
 * Builds a lazy list key for a card entry by passing its index and item to the supplied key
 * function.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.YtmItem

private class YtmShelvesCardItemKey(private val key: (Int, Any?) -> Any, private val items: List<YtmItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this.key.invoke(index, this.items[index])
    }

}
