package com.pelvino.app.data

import org.schabi.newpipe.extractor.Page

/**
 * Uma página de resultados + o indicador de "carregar mais".
 *
 * [next] é nulo quando não há mais nada a carregar.
 */
class ResultPage(
    val items: List<ResultItem>,
    val next: Page?,
)
