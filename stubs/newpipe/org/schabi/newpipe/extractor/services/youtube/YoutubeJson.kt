// Stand-in for the NewPipe extractor API (org.schabi.newpipe.extractor), which Maven Central does not serve.
// Only the classes and members the app calls. The network and parsing work asks the YouTube stand-in through
// NewPipe.getDownloader().
package org.schabi.newpipe.extractor.services.youtube

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.exceptions.ExtractionException
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType

/** GET pelas mãos do downloader do app e leitura do JSON que o stand-in do YouTube responde. */
internal object YoutubeJson {
    /** O corpo de um GET; um 429 já sai do downloader como ReCaptchaException. */
    fun get(url: String): String {
        val resp = NewPipe.getDownloader().execute(Request("GET", url))
        val code = resp.responseCode()
        if (code == 404) throw ExtractionException("Conteúdo não disponível (HTTP 404): $url")
        if (code !in 200..299) throw ExtractionException("HTTP $code ${resp.responseMessage()}: $url")
        return resp.responseBody()
    }

    fun encode(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    fun string(o: JSONObject, name: String): String? = if (o.isNull(name)) null else o.getString(name)

    fun nextPage(o: JSONObject): Page? = string(o, "nextpage")?.let { Page(it) }

    fun images(a: JSONArray?): List<Image> = objects(a).map {
        Image(it.getString("url"), it.optInt("height"), it.optInt("width"))
    }

    fun objects(a: JSONArray?): List<JSONObject> = (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it) }

    /** Um ITEM da lista: "stream" ou "playlist"; outro tipo fica de fora. */
    fun item(o: JSONObject): InfoItem? = when (o.optString("type")) {
        "stream" -> StreamInfoItem(
            o.getString("url"), o.getString("name"), images(o.optJSONArray("thumbnails")),
            StreamType.valueOf(o.optString("streamType", "VIDEO_STREAM")),
            string(o, "uploaderName"), o.optLong("duration"),
        )
        "playlist" -> PlaylistInfoItem(
            o.getString("url"), o.getString("name"), images(o.optJSONArray("thumbnails")),
            string(o, "uploaderName"), o.optLong("streamCount"),
        )
        else -> null
    }

    fun items(o: JSONObject): List<InfoItem> = objects(o.optJSONArray("items")).mapNotNull { item(it) }
}
