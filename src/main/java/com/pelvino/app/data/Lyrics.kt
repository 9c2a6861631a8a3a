package com.pelvino.app.data

import android.net.Uri
import android.util.LruCache
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Letras via LRCLIB — sem chave, com letra SINCRONIZADA (lrc) quando houver.
 * Melhor esforço: quando não há letra, devolve lista vazia.
 */
class Lyrics(private val http: OkHttpClient) {

    private val cache = LruCache<String, List<LyricLine>>(30)

    suspend fun find(track: Track): List<LyricLine> = withContext(Dispatchers.IO) {
        cache[track.id]?.let { return@withContext it }
        val (artist, title) = guess(track)

        var hit: JSONObject? = null
        get("https://lrclib.net/api/get" +
            "?artist_name=" + Uri.encode(artist) +
            "&track_name=" + Uri.encode(title) +
            (if (track.durationSec > 0) "&duration=${track.durationSec}" else ""))
            ?.let { hit = runCatching { JSONObject(it) }.getOrNull() }

        if (hit == null) {
            get("https://lrclib.net/api/search?q=" + Uri.encode("$artist $title"))?.let { body ->
                runCatching { JSONArray(body) }.getOrNull()?.let { arr ->
                    val items = List(arr.length()) { arr.getJSONObject(it) }
                    // Tracks with synced lyrics sort first because false sorts before true; a
                    // JSON null reads as the text "null" (see parse). Ties go to the closest
                    // duration: for a 200 s track, 195 s beats 210 s.
                    hit = items
                        .sortedWith(compareBy(
                            { it.optString("syncedLyrics").let { s -> s.isBlank() || s == "null" } },
                            { abs(it.optLong("duration") - track.durationSec) },
                        ))
                        .firstOrNull()
                }
            }
        }

        val lines = hit?.let(::parse).orEmpty()
        // Only non-empty results are cached, so a track with no lyrics is requested again on the
        // next call.
        if (lines.isNotEmpty()) cache.put(track.id, lines)
        lines
    }

    private fun get(url: String): String? =
        runCatching {
            http.newCall(Request.Builder().url(url).header("User-Agent", "NX Music").build())
                .execute().use { if (it.isSuccessful) it.body?.string() else null }
        }.getOrNull()

    /** "[mm:ss.xx] texto" → linhas; sem letra sincronizada → letra pura (tempo = -1). */
    private fun parse(o: JSONObject): List<LyricLine> {
        // Android's optString returns the text "null" for a JSON null, so that text counts as
        // absent.
        val synced = o.optString("syncedLyrics").takeIf { it.isNotBlank() && it != "null" }
        if (synced != null) {
            val re = Regex("""^\[(\d+):(\d+(?:\.\d+)?)]\s?(.*)$""")
            // Lines without a leading timestamp are dropped. "[01:02.50] x" becomes 62 500 ms.
            return synced.lines().mapNotNull { raw ->
                re.find(raw.trim())?.destructured?.let { (m, s, text) ->
                    LyricLine((m.toLong() * 60_000 + (s.toDouble() * 1000).toLong()), text)
                }
            }
        }
        val plain = o.optString("plainLyrics").takeIf { it.isNotBlank() && it != "null" }
            ?: return emptyList()
        return plain.lines().map { LyricLine(-1L, it) }
    }

    companion object {
        /** Separa "Artista - Título" do título cru do YouTube, removendo lixo típico. */
        fun guess(t: Track): Pair<String, String> {
            var title = t.title
                .replace(Regex("""[\(\[][^\)\]]*(official|oficial|clipe|video|vídeo|audio|áudio|lyric|letra|visualizer|4k|hd|ao vivo|live)[^\)\]]*[\)\]]""",
                    RegexOption.IGNORE_CASE), "")
                .replace(Regex("""\s+(ft\.|feat\.|part\.).*$""", RegexOption.IGNORE_CASE), "")
                .trim()
            var artist = t.artist.removeSuffix(" - Topic")
                .replace(Regex("""\s*VEVO$""", RegexOption.IGNORE_CASE), "").trim()
            // A separator at index 0 is ignored. Otherwise the text before " - " replaces the
            // channel's artist.
            val sep = title.indexOf(" - ")
            if (sep > 0) {
                artist = title.substring(0, sep).trim()
                title = title.substring(sep + 3).trim()
            }
            return artist to title
        }
    }
}
