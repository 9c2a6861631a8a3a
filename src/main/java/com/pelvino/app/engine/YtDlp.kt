package com.pelvino.app.engine

import android.content.Context
import com.pelvino.app.data.Prefs
import java.io.File
import java.io.IOException
import org.json.JSONObject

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

    private val nativos get() = File(context.applicationInfo.nativeLibraryDir)

    /** A cópia gravável, a que roda e se atualiza. */
    private val programa get() = File(context.filesDir, "ytdlp/yt-dlp")

    /** Copia o programa pra pasta gravável, se ainda não estiver lá. */
    @Synchronized
    fun ensureReady() {
        if (programa.canExecute()) return
        programa.parentFile?.mkdirs()
        File(nativos, "libytdlp.so").copyTo(programa, overwrite = true)
        programa.setExecutable(true)
    }

    /** Atualiza quando [Prefs.lastYtdlpUpdate] tem mais de um dia (ou nunca houve), no canal escolhido. */
    fun updateIfStale(prefs: Prefs) {
        if (System.currentTimeMillis() - prefs.lastYtdlpUpdate < STALE_MS) return
        update(prefs.updateChannel == "nightly")
        prefs.lastYtdlpUpdate = System.currentTimeMillis()
    }

    /** Roda `--update-to stable|nightly`; devolve a mensagem pra mostrar. Bloqueia; lança se falhar. */
    @Synchronized
    fun update(nightly: Boolean): String =
        run(listOf("--update-to", if (nightly) "nightly" else "stable")).lines().last { it.isNotBlank() }

    /** `-J -f format`: resolve o stream de [url]. Bloqueia; fora da thread principal. */
    fun resolveBlocking(url: String, format: String): Resolved {
        val json = JSONObject(run(listOf("-J", "-f", format, url)))
        val headers = json.optJSONObject("http_headers")
        return Resolved(
            url = json.optString("url").ifEmpty { throw IOException("yt-dlp: o formato $format não tem uma URL só") },
            headers = headers?.keys()?.asSequence()?.associateWith { headers.getString(it) }.orEmpty(),
            contentLength = listOf("filesize", "filesize_approx").firstNotNullOfOrNull { k ->
                json.optLong(k, 0).takeIf { it > 0 }
            },
            muxed = json.optString("vcodec", "none") != "none" && json.optString("acodec", "none") != "none",
        )
    }

    /**
     * Baixa [url] no formato [format] (seletor do yt-dlp, "bv*+ba/b") no [outputTemplate] (`-o`, ex.
     * "/pasta/%(title)s.%(ext)s"), com [extraArgs] antes da URL (ex. `-x --audio-format mp3 --audio-quality 192K`,
     * `--merge-output-format mp4`, `--embed-thumbnail`, `--embed-metadata`); o ffmpeg do app faz o pós-processamento.
     * [onProgress] recebe 0..1 do download. Devolve o caminho do arquivo final. Bloqueia; lança se falhar.
     */
    fun download(
        url: String,
        format: String,
        outputTemplate: String,
        extraArgs: List<String> = emptyList(),
        onProgress: (Float) -> Unit = {},
    ): String {
        val args = listOf(
            "--newline", "--progress", "--no-playlist", "--print", "after_move:filepath",
            "--ffmpeg-location", File(nativos, "libffmpeg.so").path, "-f", format, "-o", outputTemplate,
        ) + extraArgs + url
        return run(args) { linha ->
            PROGRESSO.find(linha)?.let { onProgress(it.groupValues[1].toFloat() / 100f) }
        }.lines().last { it.isNotBlank() }
    }

    /** Roda o programa; devolve a saída padrão, ou lança com a linha de erro dele. */
    private fun run(args: List<String>, onLine: (String) -> Unit = {}): String {
        ensureReady()
        val erros = File.createTempFile("ytdlp", ".err", context.cacheDir)
        val proc = ProcessBuilder(listOf(programa.path) + args).redirectError(erros).start()
        try {
            proc.outputStream.close()
            val saida = StringBuilder()
            proc.inputStream.bufferedReader().forEachLine { saida.appendLine(it); onLine(it) }
            if (proc.waitFor() != 0) {
                val texto = erros.readLines().filter { it.isNotBlank() }
                throw IOException(texto.lastOrNull { it.startsWith("ERROR") } ?: texto.lastOrNull() ?: "yt-dlp falhou")
            }
            return saida.toString()
        } finally {
            proc.destroy()
            erros.delete()
        }
    }

    private companion object {
        /** Um dia. */
        const val STALE_MS = 24 * 60 * 60 * 1000L
        val PROGRESSO = Regex("""^\[download]\s+(\d+(?:\.\d+)?)%""")
    }
}
