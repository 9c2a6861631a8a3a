package com.pelvino.app.ui.screens

/**
 * Index lookup that returns null for every valid index.
 */
class IndexedItemNoKey(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup still checks that the index is valid.
        items[index]
        return null
    }
}
