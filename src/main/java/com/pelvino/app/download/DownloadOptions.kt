package com.pelvino.app.download

import com.pelvino.app.data.Prefs
import com.pelvino.app.data.formatDuration
import org.json.JSONObject

/**
 * Opções de um download, escolhidas no diálogo (ou as padrão dos ajustes).
 *
 * A videoHeight of 0 stands for the best available height. videoContainer: "mp4", "mkv" or "auto"
 * (auto = mp4). audioFormat: "mp3", "m4a", "opus" or "original" (as it came, no conversion); the
 * bitrate applies only to MP3. The range is stored as "start-end" (either end may be empty: from
 * the start / to the end); empty means the whole track.
 */
data class DownloadOptions(
    val video: Boolean = false,
    val videoHeight: Int = 1080,
    val videoContainer: String = "mp4",
    val audioFormat: String = "mp3",
    val audioKbps: Int = 320,
    val embedThumb: Boolean = true,
    val embedTags: Boolean = true,
    val embedSubs: Boolean = false,
    val sponsorBlock: Boolean = false,
    val aria2: Boolean = false,
    val range: String = "",
) {
    val audioOnly: Boolean get() = !video

    val useRange: Boolean get() = range.isNotEmpty()

    /** As pontas do trecho "início-fim" como foram digitadas (vazias quando não há). */
    val rangeStart: String get() = range.substringBefore('-')
    val rangeEnd: String get() = range.substringAfter('-', "")

    /** O mesmo pedido com outra ponta do trecho. */
    fun withRange(start: String = rangeStart, end: String = rangeEnd): DownloadOptions = copy(range = Companion.range(start, end))

    /** As pontas do trecho em segundos (início, fim); uma ponta vazia = null. */
    val rangeSeconds: Pair<Long?, Long?> get() = seconds(rangeStart) to seconds(rangeEnd)

    /** O contêiner do vídeo baixado: mkv quando pedido, senão mp4 ("auto" também). */
    val container: String get() = if (videoContainer == "mkv") "mkv" else "mp4"

    /** Texto curto pra mostrar: "MP3 · 320 kbps", "M4A", "Vídeo 1080p · MP4". */
    val label: String
        get() = if (video) {
            "Vídeo " + (if (videoHeight == 0) "melhor" else "${videoHeight}p") + " · " + videoContainer.uppercase()
        } else {
            audioFormat.uppercase() + if (audioFormat == "mp3") " · $audioKbps kbps" else ""
        }

    /** Forma em texto pra [com.pelvino.app.data.db.DownloadEntity.options]; volta com [fromText]. */
    fun toText(): String = JSONObject()
        .put("video", video)
        .put("videoHeight", videoHeight)
        .put("videoContainer", videoContainer)
        .put("audioFormat", audioFormat)
        .put("audioKbps", audioKbps)
        .put("embedThumb", embedThumb)
        .put("embedTags", embedTags)
        .put("embedSubs", embedSubs)
        .put("sponsorBlock", sponsorBlock)
        .put("aria2", aria2)
        .put("range", range)
        .toString()

    companion object {
        /** As opções salvas nos ajustes; [video] padrão = o último tipo usado. */
        fun defaults(prefs: Prefs, video: Boolean = prefs.lastKindVideo): DownloadOptions = DownloadOptions(
            video = video,
            videoHeight = prefs.videoHeight,
            videoContainer = prefs.videoContainer,
            audioFormat = prefs.audioFormat,
            audioKbps = prefs.audioKbps,
            embedThumb = prefs.embedThumb,
            embedSubs = prefs.embedSubs,
            sponsorBlock = prefs.sponsorBlock,
            aria2 = prefs.aria2,
        )

        /** A faixa inteira como trecho: "0:00-3:25" (ou "0:00-1:02:05"). */
        fun wholeRange(durationSec: Long): String = "0:00-" + formatDuration(durationSec).ifEmpty { "0:00" }

        /**
         * Vazio vale (pega tudo). Senão "1:23" ou "1:23:45" (dígitos e ':'), com um "W." opcional
         * na frente; um trecho "início-fim" vale quando as duas pontas valem (uma ponta vazia vale)
         * e o fim vem depois do início.
         */
        fun isValidTime(s: String): Boolean =
            s.isEmpty() || s.split('-').let { parts -> parts.size <= 2 && parts.all { it.isEmpty() || TIME.matches(it) } } &&
                DownloadOptions(range = s).rangeSeconds.let { (from, to) -> from == null || to == null || to > from }

        /** O trecho "início-fim" com as duas pontas; as duas vazias = a faixa inteira (""). */
        fun range(start: String, end: String): String = if (start.isEmpty() && end.isEmpty()) "" else "$start-$end"

        /** Segundos de uma ponta do trecho ("1:23", "1:02:03"; o "W." da frente fica de fora); vazia = null. */
        fun seconds(s: String): Long? = s.substringAfter('.').takeIf { it.isNotEmpty() }
            ?.split(':')?.fold(0L) { acc, p -> acc * 60 + p.toLong() }

        /** Lê a forma em texto de [toText]; campo ausente fica no padrão. */
        fun fromText(text: String): DownloadOptions {
            val o = JSONObject(text)
            val d = DownloadOptions()
            return DownloadOptions(
                video = o.optBoolean("video", d.video),
                videoHeight = o.optInt("videoHeight", d.videoHeight),
                videoContainer = o.optString("videoContainer", d.videoContainer),
                audioFormat = o.optString("audioFormat", d.audioFormat),
                audioKbps = o.optInt("audioKbps", d.audioKbps),
                embedThumb = o.optBoolean("embedThumb", d.embedThumb),
                embedTags = o.optBoolean("embedTags", d.embedTags),
                embedSubs = o.optBoolean("embedSubs", d.embedSubs),
                sponsorBlock = o.optBoolean("sponsorBlock", d.sponsorBlock),
                aria2 = o.optBoolean("aria2", d.aria2),
                range = o.optString("range", d.range),
            )
        }

        private val TIME = Regex("""(\d+\.)?\d+:\d{2}(:\d{2})?""")
    }
}
