package com.pelvino.app.ui.player

/** `key` dos itens usado por `itemsIndexed` (linhas da letra). */
class LyricsItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Passes the index and its item to `key`, so each lyric row gets its key.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
