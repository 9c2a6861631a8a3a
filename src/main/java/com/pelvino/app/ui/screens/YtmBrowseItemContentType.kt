package com.pelvino.app.ui.screens

class YtmBrowseItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type is set; the item is still looked up by index.
        items[index]
        // Null is the LazyList default, so every item shares one content type.
        return null
    }
}
