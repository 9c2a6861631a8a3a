package com.pelvino.app.engine

import android.content.Context
import com.pelvino.app.data.Prefs

/**
 * Roda o yt-dlp que vai junto com o app (libytdlp.so na pasta de bibliotecas nativas), copiado
 * pra uma pasta gravável dos arquivos do app pra poder se atualizar sozinho.
 */
class YtDlp(private val context: Context) {

    /** O que o yt-dlp resolveu: a URL, os headers HTTP, o tamanho (se souber) e se veio vídeo + áudio juntos. */
    data class Resolved(
        val url: String,
        val headers: Map<String, String>,
        val contentLength: Long?,
        /** yt-dlp devolveu vídeo + áudio num mesmo arquivo. */
        val muxed: Boolean,
    )

    /** Copia o programa pra pasta gravável, se ainda não estiver lá. */
    fun ensureReady() {
        TODO("Engines: ffmpeg and yt-dlp")
    }

    /** Atualiza quando [Prefs.lastYtdlpUpdate] ficou velho. */
    fun updateIfStale(prefs: Prefs) {
        TODO("Engines: ffmpeg and yt-dlp")
    }

    /** Roda `--update-to stable|nightly`; devolve a mensagem pra mostrar. */
    fun update(nightly: Boolean): String = TODO("Engines: ffmpeg and yt-dlp")

    /** `-J -f format`: resolve o stream de [url]. Bloqueia; fora da thread principal. */
    fun resolveBlocking(url: String, format: String): Resolved = TODO("Engines: ffmpeg and yt-dlp")
}
