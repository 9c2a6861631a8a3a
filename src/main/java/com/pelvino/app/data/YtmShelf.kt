package com.pelvino.app.data

// Estante: titulo + lista de itens.
data class YtmShelf(val title: String, val items: List<YtmItem>)
