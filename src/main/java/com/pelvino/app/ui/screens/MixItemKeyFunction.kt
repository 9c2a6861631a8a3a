/*
 * Adapts a key function that takes an index and a track into a one-argument key lookup over items.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.Track

internal class MixItemKeyFunction(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>
) : (Int) -> Any {
    public override operator fun invoke(index: Int): Any = key(index, items[index])
}
