package com.pelvino.app.ui.screens

/**
 * De onde a tela de somar músicas tira as faixas. A ordem de `entries` é a ordem das pílulas;
 * BUSCAR é a fonte inicial.
 */
enum class Fonte(val label: String) {
    BUSCAR("Buscar"),
    FAVORITAS("Favoritas"),
    HISTORICO("Histórico"),
    BAIXADAS("Baixadas"),
    TOP("Mais tocadas"),
    APARELHO("No aparelho"),
}
