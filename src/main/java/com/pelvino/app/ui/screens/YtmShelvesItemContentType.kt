package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track

/**
 * An index past the list end throws IndexOutOfBoundsException before null returns.
 */
private class YtmShelvesItemContentType(private val items: List<List<Track>>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // Items are looked up but share no content type
        this.items[p1]
        return null
    }

}
