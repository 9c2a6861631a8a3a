// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.stream

import java.io.Serializable
import org.json.JSONObject
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.services.youtube.ItagItem
import org.schabi.newpipe.extractor.services.youtube.YoutubeJson
import org.schabi.newpipe.extractor.services.youtube.YoutubeService

/** A página de um vídeo: dados, streams e relacionados; [duration] em segundos. */
class StreamInfo(
    val url: String,
    val name: String,
    val uploaderName: String,
    val duration: Long,
    val thumbnails: List<Image>,
    val videoOnlyStreams: List<VideoStream>,
    val audioStreams: List<AudioStream>,
    val relatedItems: List<InfoItem>,
) : Serializable {
    companion object {
        @JvmStatic
        fun getInfo(service: YoutubeService, url: String): StreamInfo {
            val watch = "https://www.youtube.com/watch?v=" + service.streamLHFactory.getId(url)
            val o = JSONObject(YoutubeJson.get(watch))
            val audio = YoutubeJson.objects(o.optJSONArray("audioStreams")).map {
                AudioStream(
                    it.getString("url"), true, format(it), delivery(it), ItagItem(it.optLong("contentLength")),
                    it.optInt("averageBitrate"), it.optInt("bitrate"),
                    YoutubeJson.string(it, "audioTrackType")?.let { t -> AudioTrackType.valueOf(t) },
                )
            }
            val video = YoutubeJson.objects(o.optJSONArray("videoOnlyStreams")).map {
                VideoStream(
                    it.getString("url"), true, format(it), delivery(it), ItagItem(it.optLong("contentLength")),
                    it.optInt("height"), isVideoOnly = true,
                )
            }
            return StreamInfo(
                watch, o.getString("name"), o.optString("uploaderName"), o.optLong("duration"),
                YoutubeJson.images(o.optJSONArray("thumbnails")), video, audio,
                YoutubeJson.objects(o.optJSONArray("related")).mapNotNull { YoutubeJson.item(it) },
            )
        }

        /** Formato pelo nome; um que o enum não tem (ex.: WAV) fica null. */
        private fun format(o: JSONObject): MediaFormat? =
            MediaFormat.entries.firstOrNull { it.name == YoutubeJson.string(o, "format") }

        private fun delivery(o: JSONObject): DeliveryMethod =
            DeliveryMethod.valueOf(YoutubeJson.string(o, "deliveryMethod") ?: "PROGRESSIVE_HTTP")
    }
}
