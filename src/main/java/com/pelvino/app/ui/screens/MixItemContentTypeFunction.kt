/*
 * Gives each lazy list index a content type; it looks up the track but always returns null.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track

internal class MixItemContentTypeFunction(
    private val items: List<Track>
) : (Int) -> Any? {
    public override operator fun invoke(index: Int): Any? {
        val track: Track = items[index]
        return null
    }
}
