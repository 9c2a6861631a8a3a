package com.pelvino.app.ui

import com.pelvino.app.data.Track

/**
 * Pedido de download para o diálogo de opções (uma ou várias faixas).
 *
 * @param chooseFormat o pedido veio de um link compartilhado: o diálogo oferece as opções e, para um
 *                     único item do YouTube, também tocar direto.
 */
data class DownloadRequest(
    val tracks: List<Track>,
    val title: String,
    val chooseFormat: Boolean = false,
)
