package com.pelvino.app.player

import android.net.Uri
import android.util.Log

import com.pelvino.app.data.Prefs
import com.pelvino.app.data.YouTube
import com.pelvino.app.engine.YtDlp

import java.util.concurrent.ConcurrentHashMap

import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper
import org.schabi.newpipe.extractor.stream.DeliveryMethod
import org.schabi.newpipe.extractor.stream.Stream

/**
 * Transforma o uri do player (host = id do vídeo, ?v=<altura> opcional) na URL real do stream.
 *
 * NewPipe primeiro, yt-dlp como plano B. Sem altura = só o melhor áudio; com altura = o melhor
 * vídeo progressivo até ela. Cache por chave "a" ou "v<altura>", seguida de ":" e do id.
 */
class StreamResolver(
    private val youtube: YouTube,
    private val ytdlp: YtDlp,
    private val prefs: Prefs,
) {
    private val cache = ConcurrentHashMap<String, ResolvedStream>()
    private val broken = ConcurrentHashMap.newKeySet<String>()

    /** Manda o vídeo direto pro yt-dlp no resto da sessão e tira ele do cache. */
    fun markBroken(id: String) {
        broken.add(id)
        // Matching the ":id" suffix drops the audio entry and every height entry of that video.
        cache.keys.removeAll { it.endsWith(":$id") }
    }

    fun resolve(uri: Uri, forceYtDlp: Boolean = false): ResolvedStream {
        val id = uri.host ?: error("link sem id: $uri")
        val height = uri.getQueryParameter("v")?.toIntOrNull()
        // Example: host "abc" with ?v=720 gives "v720:abc"; no or non-numeric v gives "a:abc",
        // audio only.
        val key = (height?.let { "v$it" } ?: "a") + ":" + id
        val now = System.currentTimeMillis()
        // A forced yt-dlp call skips the cache even when an unexpired entry exists.
        if (!forceYtDlp) cache[key]?.takeIf { it.expiresAt > now }?.let { return it }

        val resolved = when {
            forceYtDlp -> viaYtDlp(id, height)
            prefs.preferYtDlpPlayback || id in broken -> viaYtDlp(id, height)
            else -> runCatching { viaNewPipe(id, height) }
                .onFailure { Log.w(TAG, "NewPipe falhou em $id, indo pro yt-dlp", it) }
                .getOrNull() ?: viaYtDlp(id, height)
        }
        // Depois de um yt-dlp forçado, o resto da sessão desse id já vai direto por ele.
        if (forceYtDlp) broken.add(id)
        // A forced result overwrites the cached entry, so later calls reuse the yt-dlp stream.
        cache[key] = resolved
        return resolved
    }

    private fun viaNewPipe(id: String, height: Int?): ResolvedStream {
        val info = youtube.streamInfoBlocking(id)
        val chosen = if (height == null) {
            YouTube.pickAudio(info, prefs.streamQuality != "economia")
        } else {
            val progressive = info.videoOnlyStreams.filter {
                it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP && it.isUrl && it.height in 1..height
            }
            // Prefers MP4 at the highest height in 1..height, else any format; a height below 1
            // matches nothing.
            progressive.filter { it.format == MediaFormat.MPEG_4 }.maxByOrNull { it.height }
                ?: progressive.maxByOrNull { it.height }
        } ?: error("nenhum stream progressivo")

        val url = chosen.content
        val clen = contentLength(chosen)
        val (headers, webClient) = headersFor(url)
        return ResolvedStream(url, headers, clen, webClient, viaYtDlp = false, expiresAt = expiry(url))
    }

    private fun viaYtDlp(id: String, height: Int?): ResolvedStream {
        val format = when {
            // "economia" takes the lowest audio of at least 48 kbps, falling back to best audio.
            height == null -> if (prefs.streamQuality == "economia")
                "worstaudio[abr>=48]/bestaudio" else "bestaudio/best"
            else -> "bv*[height<=$height][vcodec^=avc1]/bv*[height<=$height]/b[height<=$height]/b"
        }
        val resolved = ytdlp.resolveBlocking(youtube.watchUrl(id), format)
        // Unlike NewPipe, yt-dlp's reported length is tried before the clen parameter.
        val clen = resolved.contentLength?.takeIf { it > 0 }
            ?: Uri.parse(resolved.url).getQueryParameter("clen")?.toLongOrNull() ?: 0L
        return ResolvedStream(
            resolved.url, resolved.headers, clen,
            webClient = false, viaYtDlp = true, muxed = resolved.muxed, expiresAt = expiry(resolved.url),
        )
    }

    /**
     * Example: expire=2000 gives 2,000,000 − 600,000 = 1,400,000 ms, ten minutes early; without
     * expire, one hour from now.
     */
    private fun expiry(url: String): Long =
        Uri.parse(url).getQueryParameter("expire")?.toLongOrNull()?.times(1000)?.minus(10 * 60_000)
            ?: (System.currentTimeMillis() + 60 * 60_000)

    companion object {
        private const val TAG = "StreamResolver"

        /**
         * The clen query parameter wins; the itag length counts only when positive; 0 means
         * unknown.
         */
        fun contentLength(s: Stream): Long = Uri.parse(s.content).getQueryParameter("clen")?.toLongOrNull()
            ?: s.itagItem?.contentLength?.takeIf { it > 0 } ?: 0L

        /**
         * Headers pro DataSource conforme o tipo de URL: o User-Agent do próprio NewPipeExtractor
         * pros links Android, iOS e visionOS; headers de navegador pros demais.
         * O Boolean diz se é um link web.
         */
        fun headersFor(url: String): Pair<Map<String, String>, Boolean> {
            val localization = NewPipe.getPreferredLocalization()
            return when {
                // Only the browser-header branch reports a web link.
                YoutubeParsingHelper.isAndroidStreamingUrl(url) ->
                    mapOf("User-Agent" to YoutubeParsingHelper.getAndroidUserAgent(localization)) to false
                YoutubeParsingHelper.isIosStreamingUrl(url) ->
                    mapOf("User-Agent" to YoutubeParsingHelper.getIosUserAgent(localization)) to false
                YoutubeParsingHelper.isVisionOsStreamingUrl(url) ->
                    mapOf("User-Agent" to YoutubeParsingHelper.getVisionOsUserAgent(localization)) to false
                else -> mapOf(
                    "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0",
                    "Origin" to "https://www.youtube.com",
                    "Referer" to "https://www.youtube.com/",
                ) to true
            }
        }
    }
}
