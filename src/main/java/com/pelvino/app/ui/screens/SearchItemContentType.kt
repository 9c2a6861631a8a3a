/*
 * Looks up the item at a list index and returns the content type the given function assigns to it.
 */
package com.pelvino.app.ui.screens

private class SearchItemContentType(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(
            items[index]
        )
    }
}
