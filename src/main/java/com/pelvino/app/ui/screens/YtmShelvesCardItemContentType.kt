package com.pelvino.app.ui.screens

import com.pelvino.app.data.YtmItem

/**
 * An index past the list end throws IndexOutOfBoundsException before null returns.
 */
private class YtmShelvesCardItemContentType(private val items: List<YtmItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Items are looked up but share no content type
        this.items[index]
        return null
    }

}
