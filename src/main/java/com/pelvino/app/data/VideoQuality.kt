package com.pelvino.app.data

/**
 * Qualidade disponível para download em um vídeo: a altura e o tamanho
 * aproximado em bytes ([approxBytes]).
 */
data class VideoQuality(val height: Int, val approxBytes: Long)
