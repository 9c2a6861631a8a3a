/*
 * Turns a two-argument key function into an index-only key lambda for lazy list items.
 */
package com.pelvino.app.ui.screens

class YtmBrowseItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
