package com.pelvino.app.data

/** Uma playlist como aparece num resultado da busca. */
data class PlaylistRef(
    val url: String,
    val title: String,
    val uploader: String,
    val thumb: String?,
    val count: Long,
)
