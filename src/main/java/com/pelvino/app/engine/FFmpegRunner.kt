package com.pelvino.app.engine

import android.content.Context

/**
 * Roda o ffmpeg que vai junto com o app (libffmpeg.so na pasta de bibliotecas nativas):
 * converte (mp3/m4a/opus), junta vídeo e áudio (mp4/mkv) e embute capa e tags.
 */
class FFmpegRunner(private val context: Context) {

    /** Roda o ffmpeg com [args]; devolve o código de saída. */
    fun run(args: List<String>): Int = TODO("Engines: ffmpeg and yt-dlp")
}
