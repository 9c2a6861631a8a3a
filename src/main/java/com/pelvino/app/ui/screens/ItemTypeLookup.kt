/*
 * Maps an index to a content type by applying contentType to items[index].
 */
package com.pelvino.app.ui.screens

private class ItemTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
