/*
 * Supplies a list item's content type, found by looking up the item at an index.
 */
package com.pelvino.app.ui.screens

internal class LazyItemsContentTypeB(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
