package com.pelvino.app.data

/** Uma estação de mix com suas faixas. */
data class Mix(
    val key: String,
    val title: String,
    val subtitle: String,
    val cover: String?,
    val tracks: List<Track>,
)
