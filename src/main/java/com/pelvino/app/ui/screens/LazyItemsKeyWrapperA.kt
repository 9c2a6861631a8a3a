/*
 * Turns an index into the key the wrapped function gives that item.
 */
package com.pelvino.app.ui.screens

internal class LazyItemsKeyWrapperA(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
