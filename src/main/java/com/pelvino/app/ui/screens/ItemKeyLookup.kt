/*
 * Maps an index to a key by applying key to items[index], so an out-of-range index throws.
 */
package com.pelvino.app.ui.screens

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
