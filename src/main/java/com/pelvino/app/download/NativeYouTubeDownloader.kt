package com.pelvino.app.download

import com.pelvino.app.data.Track
import com.pelvino.app.data.YouTube
import com.pelvino.app.engine.FFmpegRunner
import com.pelvino.app.player.StreamResolver
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.stream.DeliveryMethod
import org.schabi.newpipe.extractor.stream.Stream

/**
 * Motor "direto" de download do YouTube: pega os streams pelo NewPipe, baixa por partes
 * ([ChunkedDownloader]) e converte ou junta com o ffmpeg.
 */
class NativeYouTubeDownloader(
    private val youtube: YouTube,
    private val http: OkHttpClient,
    private val ffmpeg: FFmpegRunner,
) {
    private val chunks = ChunkedDownloader(http)

    /**
     * Baixa [track] com [opts] para a pasta [dir]; os streams ficam em [work] (inteiros lá, a
     * conversão retoma sem baixar de novo). [onProgress] recebe 0..1 e a etapa. Devolve o arquivo
     * e um aviso (o que não deu pra embutir), se houver.
     */
    suspend fun download(
        track: Track,
        opts: DownloadOptions,
        work: File,
        dir: File,
        onProgress: (Float, String) -> Unit,
    ): Pair<File, String?> = withContext(Dispatchers.IO) {
        val info = youtube.streamInfoBlocking(track.id)
        val audio = YouTube.pickAudio(info, high = true) ?: throw IOException("nenhum stream de áudio")
        // A maior altura até a escolhida (0 = a maior), MP4 antes; sem nenhuma até ela, a menor.
        val video = if (!opts.video) null else info.videoOnlyStreams
            .filter { it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl }
            .let { all ->
                val fit = all.filter { opts.videoHeight == 0 || it.height <= opts.videoHeight }
                fit.filter { it.format == MediaFormat.MPEG_4 }.maxByOrNull { it.height }
                    ?: fit.maxByOrNull { it.height } ?: all.minByOrNull { it.height }
            } ?: throw IOException("nenhum stream de vídeo")

        // Baixa cada stream (vídeo primeiro) por partes; o progresso soma os bytes de todos.
        val streams = listOfNotNull<Stream>(video, audio)
        val lengths = streams.map { StreamResolver.contentLength(it) } // 0 = desconhecido: uma conexão só
        val total = lengths.sum().coerceAtLeast(1L)
        val done = AtomicLong(0)
        val files = streams.mapIndexed { i, s ->
            val f = File(work, "stream$i")
            if (!f.isFile) {
                val part = File(work, "stream$i.part")
                val (headers, web) = StreamResolver.headersFor(s.content)
                download(lengths[i], chunks, s.content, headers, part, { n ->
                    onProgress((done.addAndGet(n).toFloat() / total).coerceAtMost(1f), "baixando")
                }, web)
                if (!part.renameTo(f)) throw IOException("não deu pra guardar o stream baixado")
            } else done.addAndGet(f.length())
            f
        }

        val ext = when {
            opts.video -> opts.container
            opts.audioFormat == "original" -> audio.format?.suffix ?: "mka"
            else -> opts.audioFormat
        }
        var warning: String? = null
        val thumb = if (!opts.embedThumb) null else when (ext) {
            "mp3", "m4a", "mp4", "mkv" -> runCatching { fetchThumb(track.thumb ?: YouTube.bestThumb(info.thumbnails, track.id), work) }
                .onFailure { warning = "sem capa (${it.message})" }.getOrNull()
            else -> null.also { warning = "a capa não vai em .$ext" }
        }

        // Trecho: do início e/ou até o fim dados (em segundos), na leitura de cada stream (a capa fica inteira).
        val (from, to) = opts.rangeSeconds
        val args = mutableListOf<String>()
        files.forEach { f ->
            from?.let { args += listOf("-ss", it.toString()) }
            to?.let { args += listOf("-to", it.toString()) }
            args += listOf("-i", f.path)
        }
        if (thumb != null && ext != "mkv") args += listOf("-i", thumb.path)
        args += if (video != null) listOf("-map", "0:v", "-map", "1:a") else listOf("-map", "0:a")
        // O áudio que já vem no formato pedido é copiado; o resto é convertido.
        val same = (ext == "m4a" || ext == "mp4") && audio.format == MediaFormat.M4A ||
            ext == "opus" && audio.format == MediaFormat.WEBMA || ext == "mkv" || opts.audioFormat == "original" && !opts.video
        args += when (ext) {
            "mp3" -> listOf("-c:a", "libmp3lame", "-b:a", "${opts.audioKbps}k")
            "opus" -> listOf("-c:a", if (same) "copy" else "libopus")
            else -> listOf("-c:a", if (same) "copy" else "aac")
        }
        if (video != null) args += listOf("-c:v", "copy")
        if (thumb != null) args += when (ext) {
            "mkv" -> listOf("-attach", thumb.path, "-metadata:s:t", "mimetype=image/png", "-metadata:s:t", "filename=cover.png")
            "mp3" -> listOf("-map", "1:v", "-c:v", "copy", "-id3v2_version", "3", "-metadata:s:v", "title=Album cover",
                "-metadata:s:v", "comment=Cover (front)")
            else -> listOf("-map", "${files.size}:v", "-c:v:${files.size - 1}", "copy", "-disposition:v:${files.size - 1}", "attached_pic")
        }
        if (opts.embedTags) args += listOf("-metadata", "title=${info.name}", "-metadata", "artist=${track.artist}",
            "-metadata", "comment=${track.url}")
        val out = unique(dir, track.title, ext)
        args += out.path
        val durationMs = ((to ?: info.duration) - (from ?: 0L)).coerceAtLeast(1L) * 1000
        onProgress(0f, "conversão ffmpeg")
        try {
            ffmpeg.run(args, durationMs) { onProgress(it, "conversão ffmpeg") }
        } catch (e: IOException) {
            out.delete()
            throw e
        }
        out to warning
    }

    private fun fetchThumb(url: String?, work: File): File {
        val f = File(work, "capa")
        http.newCall(Request.Builder().url(url ?: throw IOException("sem link")).build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code}")
            f.writeBytes(r.body!!.bytes())
        }
        return f
    }

    companion object {
        /** "Título.ext" em [dir], sem os caracteres que os sistemas de arquivo recusam; " (2)" se já existe. */
        fun unique(dir: File, title: String, ext: String): File {
            val base = title.replace(Regex("""[\\/:*?"<>|]"""), "_").trim().take(120).ifEmpty { "download" }
            var f = File(dir, "$base.$ext")
            var n = 2
            while (f.exists()) f = File(dir, "$base (${n++}).$ext")
            return f
        }
    }
}
