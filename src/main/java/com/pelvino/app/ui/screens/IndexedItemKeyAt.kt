/*
 * Turns an (index, item) key function into a lookup by index.
 */
package com.pelvino.app.ui.screens

class IndexedItemKeyAt(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
