package com.pelvino.app.engine

import android.content.Context
import java.io.File
import java.io.IOException

/**
 * Roda o ffmpeg que vai junto com o app (libffmpeg.so na pasta de bibliotecas nativas):
 * converte (mp3/m4a/opus), junta vídeo e áudio (mp4/mkv) e embute capa e tags.
 */
class FFmpegRunner(private val context: Context) {

    /** O executável; o yt-dlp recebe este caminho em --ffmpeg-location. */
    val path: String get() = File(context.applicationInfo.nativeLibraryDir, "libffmpeg.so").path

    /**
     * Roda o ffmpeg com [args] (vão depois de `-y -nostdin -hide_banner`, então a saída é sobrescrita).
     * [onProgress] recebe 0..1 a partir do `time=` da saída, sobre [durationMs] ou, sem ele, a duração
     * que o ffmpeg lê da entrada. Bloqueia; se o ffmpeg falhar, lança IOException com a mensagem dele.
     */
    fun run(args: List<String>, durationMs: Long? = null, onProgress: (Float) -> Unit = {}) {
        val proc = ProcessBuilder(listOf(path, "-y", "-nostdin", "-hide_banner") + args).start()
        try {
            proc.inputStream.close()
            var total = durationMs
            val linhas = ArrayDeque<String>()
            val linha = StringBuilder()
            val saida = proc.errorStream.bufferedReader()
            while (true) {
                val c = saida.read()
                // The stats line is rewritten with '\r'; either end makes a line.
                if (c != -1 && c != '\r'.code && c != '\n'.code) { linha.append(c.toChar()); continue }
                val texto = linha.toString().trim()
                linha.clear()
                if (total == null) TEMPO_TOTAL.find(texto)?.let { total = ms(it) }
                val t = TEMPO.find(texto)
                if (t != null) total?.takeIf { it > 0 }?.let { onProgress((ms(t).toFloat() / it).coerceIn(0f, 1f)) }
                else if (texto.isNotEmpty()) linhas.addLast(texto).also { if (linhas.size > 3) linhas.removeFirst() }
                if (c == -1) break
            }
            val codigo = proc.waitFor()
            if (codigo != 0) throw IOException("ffmpeg ($codigo): " + linhas.joinToString(" / "))
        } finally {
            proc.destroy()
        }
    }

    private companion object {
        val TEMPO = Regex("""time=(\d+):(\d\d):(\d\d(?:\.\d+)?)""")
        val TEMPO_TOTAL = Regex("""Duration: (\d+):(\d\d):(\d\d(?:\.\d+)?)""")

        fun ms(m: MatchResult): Long {
            val (h, min, s) = m.destructured
            return (h.toLong() * 3600 + min.toLong() * 60) * 1000 + (s.toDouble() * 1000).toLong()
        }
    }
}
