/*
 * Adapts a per-item contentType function into a lookup by index over items.
 */
package com.pelvino.app.ui.screens

private class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : ((Int) -> Any?) {

    override fun invoke(index: Int) = contentType(items[index])

}
