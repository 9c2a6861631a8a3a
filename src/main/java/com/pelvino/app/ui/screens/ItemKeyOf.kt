/*
 * Adapts a per-item key function into a lookup by index over items.
 */
package com.pelvino.app.ui.screens

private class ItemKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : ((Int) -> Any?) {

    override fun invoke(index: Int) = key(items[index])

}
