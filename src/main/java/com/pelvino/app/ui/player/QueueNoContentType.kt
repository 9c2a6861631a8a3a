package com.pelvino.app.ui.player

/** `null` = sem tipo de conteudo (todas as musicas sao do mesmo tipo). */
class QueueNoContentType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Always returns null, so every queue row shares one content type.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
