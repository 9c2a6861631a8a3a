package com.pelvino.app.data

/**
 * Uma versao nova publicada.
 */
data class NovaVersao(
    val nome: String,
    val codigo: Int,
    val data: String,
    val novidades: List<String>,
    val apk: String,        // url do apk
    val sha256: String,     // hash do apk
)
