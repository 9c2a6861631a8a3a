package com.pelvino.app.download

import com.pelvino.app.data.Prefs
import org.json.JSONObject

/**
 * Opções de um download, escolhidas no diálogo (ou as padrão dos ajustes).
 *
 * A videoHeight of 0 stands for the best available height; so does a videoQuality of 0.
 * audioQuality 0 / 1 / 2 means 320 / 192 / 128 kbps (the bitrate choice applies only to MP3).
 * The range is stored as "start-end"; empty means the whole track. cutStart/cutEnd empty: no cut.
 */
data class DownloadOptions(
    val video: Boolean = false,
    val videoHeight: Int = 1080,
    val videoContainer: String = "mp4",
    val videoFormat: String = "mp4",
    val videoQuality: Int = 0,
    val audioFormat: String = "mp3",
    val audioKbps: Int = 320,
    val audioQuality: Int = 0,
    val embedThumb: Boolean = true,
    val embedTags: Boolean = true,
    val embedSubs: Boolean = false,
    val sponsorBlock: Boolean = false,
    val aria2: Boolean = false,
    val range: String = "",
    val cutStart: String = "",
    val cutEnd: String = "",
) {
    val audioOnly: Boolean get() = !video

    val useRange: Boolean get() = range.isNotEmpty()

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
        .put("videoFormat", videoFormat)
        .put("videoQuality", videoQuality)
        .put("audioFormat", audioFormat)
        .put("audioKbps", audioKbps)
        .put("audioQuality", audioQuality)
        .put("embedThumb", embedThumb)
        .put("embedTags", embedTags)
        .put("embedSubs", embedSubs)
        .put("sponsorBlock", sponsorBlock)
        .put("aria2", aria2)
        .put("range", range)
        .put("cutStart", cutStart)
        .put("cutEnd", cutEnd)
        .toString()

    companion object {
        /** As opções salvas nos ajustes; [video] padrão = o último tipo usado. */
        fun defaults(prefs: Prefs, video: Boolean = prefs.lastKindVideo): DownloadOptions = DownloadOptions(
            video = video,
            videoHeight = prefs.videoHeight,
            videoContainer = prefs.videoContainer,
            videoFormat = prefs.videoContainer,
            audioFormat = prefs.audioFormat,
            audioKbps = prefs.audioKbps,
            audioQuality = when {
                prefs.audioKbps >= 320 -> 0
                prefs.audioKbps >= 192 -> 1
                else -> 2
            },
            embedThumb = prefs.embedThumb,
            embedSubs = prefs.embedSubs,
            sponsorBlock = prefs.sponsorBlock,
            aria2 = prefs.aria2,
        )

        /** A faixa inteira como trecho: "0:00-3:25" (ou "0:00-1:02:05"). */
        fun wholeRange(durationSec: Long): String = "0:00-" + clock(durationSec.coerceAtLeast(0L))

        /**
         * Vazio vale (pega tudo). Senão "1:23" ou "1:23:45" (dígitos e ':'), com um "W." opcional
         * na frente; um trecho "início-fim" vale quando as duas pontas valem.
         */
        fun isValidTime(s: String): Boolean =
            s.isEmpty() || s.split('-').let { parts -> parts.size <= 2 && parts.all { TIME.matches(it) } }

        /** Lê a forma em texto de [toText]; campo ausente fica no padrão. */
        fun fromText(text: String): DownloadOptions {
            val o = JSONObject(text)
            val d = DownloadOptions()
            return DownloadOptions(
                video = o.optBoolean("video", d.video),
                videoHeight = o.optInt("videoHeight", d.videoHeight),
                videoContainer = o.optString("videoContainer", d.videoContainer),
                videoFormat = o.optString("videoFormat", d.videoFormat),
                videoQuality = o.optInt("videoQuality", d.videoQuality),
                audioFormat = o.optString("audioFormat", d.audioFormat),
                audioKbps = o.optInt("audioKbps", d.audioKbps),
                audioQuality = o.optInt("audioQuality", d.audioQuality),
                embedThumb = o.optBoolean("embedThumb", d.embedThumb),
                embedTags = o.optBoolean("embedTags", d.embedTags),
                embedSubs = o.optBoolean("embedSubs", d.embedSubs),
                sponsorBlock = o.optBoolean("sponsorBlock", d.sponsorBlock),
                aria2 = o.optBoolean("aria2", d.aria2),
                range = o.optString("range", d.range),
                cutStart = o.optString("cutStart", d.cutStart),
                cutEnd = o.optString("cutEnd", d.cutEnd),
            )
        }

        private val TIME = Regex("""(\d+\.)?\d+:\d{2}(:\d{2})?""")

        private fun clock(sec: Long): String =
            if (sec >= 3600) "%d:%02d:%02d".format(sec / 3600, sec % 3600 / 60, sec % 60)
            else "%d:%02d".format(sec / 60, sec % 60)
    }
}
