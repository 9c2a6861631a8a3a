package com.pelvino.app.data

/**
 * Modelo de domínio da faixa.
 *
 * @param id          id da faixa.
 * @param url         link da faixa.
 * @param localUri    Uri de uma cópia local da faixa, quando existe.
 * @param durationSec duração em segundos; 0 quando desconhecida.
 * @param thumb       capa; pode vir nula.
 */
data class Track(
    val id: String,
    val url: String,
    val title: String,
    val artist: String,
    val durationSec: Long,
    val thumb: String?,
    val localUri: String? = null,
)
