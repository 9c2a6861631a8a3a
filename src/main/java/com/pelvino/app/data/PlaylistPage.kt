package com.pelvino.app.data

import org.schabi.newpipe.extractor.Page

/**
 * Uma pagina das faixas de uma playlist. `next` carrega a propria paginacao do
 * NewPipeExtractor pra puxar a proxima leva de faixas (null quando nao ha).
 */
class PlaylistPage(
    val ref: PlaylistRef,
    val tracks: List<Track>,
    val next: Page?,
)
