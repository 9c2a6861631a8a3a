package com.pelvino.app.ui.player

/** `null` = sem tipo de conteudo (todas as linhas sao do mesmo tipo). */
class LyricsNoContentType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Always returns null, so every lyric row shares one content type.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
