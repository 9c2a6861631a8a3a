package com.pelvino.app.data

import android.content.Context
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente do YouTube Music (InnerTube): conta, prateleiras da home, páginas, curtidas e rádio.
 * A sessão fica salva só neste celular.
 */
class YtMusic(
    private val context: Context,
    private val http: OkHttpClient,
) {
    private val prefs = context.getSharedPreferences("ytmusic", Context.MODE_PRIVATE)

    /** Os cookies da sessão (com o SAPISID), como o login na web deixou; null = sem login. */
    private var cookie: String? = prefs.getString("cookie", null)

    private val _account = MutableStateFlow(
        prefs.getString("nome", null)?.let { YtmAccount(it, prefs.getString("handle", "")!!, prefs.getString("foto", null)) })
    /** A conta conectada; null = sem login. */
    val account: StateFlow<YtmAccount?> = _account

    val loggedIn: Boolean get() = _account.value != null

    /** Entra com os cookies que o login na web deixou: lê a conta e guarda a sessão. */
    suspend fun login(cookies: String) {
        cookie = cookies
        val conta = runCatching {
            val h = post("account/account_menu", JSONObject()).at(
                "actions", 0, "openPopupAction", "popup", "multiPageMenuRenderer", "header", "activeAccountHeaderRenderer")
            YtmAccount(texto(h.at("accountName")), texto(h.at("channelHandle")), miniatura(h.at("accountPhoto")))
        }.onFailure { cookie = prefs.getString("cookie", null) }.getOrThrow()
        prefs.edit().putString("cookie", cookies).putString("nome", conta.name).putString("handle", conta.handle)
            .putString("foto", conta.photo).apply()
        _account.value = conta
    }

    /** Prateleiras da home do YouTube Music. */
    suspend fun home(): List<YtmShelf> =
        secoes(post("browse", JSONObject().put("browseId", "FEmusic_home"))).mapNotNull { s ->
            val c = s.optJSONObject("musicCarouselShelfRenderer") ?: return@mapNotNull null
            val itens = objetos(c.optJSONArray("contents")).mapNotNull(::item)
            YtmShelf(texto(c.at("header", "musicCarouselShelfBasicHeaderRenderer", "title")), itens).takeIf { itens.isNotEmpty() }
        }

    /** Curte (ou tira a curtida) no YouTube Music. */
    suspend fun like(videoId: String, like: Boolean) {
        post(if (like) "like/like" else "like/removelike", JSONObject().put("target", JSONObject().put("videoId", videoId)))
    }

    /** A fila de uma playlist (ex.: "RDAMVM<id>" = rádio a partir de [videoId]). */
    suspend fun queue(playlistId: String, videoId: String? = null): List<Track> {
        val j = post("next", JSONObject().put("playlistId", playlistId).put("videoId", videoId).put("isAudioOnly", true))
        val fila = j.at("contents", "singleColumnMusicWatchNextResultsRenderer", "tabbedRenderer", "watchNextTabbedResultsRenderer",
            "tabs", 0, "tabRenderer", "content", "musicQueueRenderer", "content", "playlistPanelRenderer", "contents")
        return objetos(fila as? JSONArray).mapNotNull { it.optJSONObject("playlistPanelVideoRenderer") }.map { v ->
            val id = v.getString("videoId")
            Track(id, watchUrl(id), texto(v.at("title")), texto(v.at("longBylineText", "runs", 0)), segundos(texto(v.at("lengthText"))),
                miniatura(v.at("thumbnail")))
        }
    }

    /** Abre um browseId e lista as faixas; com [continuation], puxa a próxima página. */
    suspend fun browse(browseId: String, continuation: String? = null): YtmPage? {
        if (continuation != null) {
            val c = post("browse", JSONObject().put("continuation", continuation)).at("continuationContents")
            val shelf = (c.at("musicPlaylistShelfContinuation") ?: c.at("musicShelfContinuation")) as? JSONObject ?: return null
            return YtmPage("", "", null, faixas(shelf, null), proxima(shelf))
        }
        val j = post("browse", JSONObject().put("browseId", browseId))
        val h = j.at("header", "musicDetailHeaderRenderer")
        val s = secoes(j).firstOrNull()
        val shelf = (s.at("musicShelfRenderer") ?: s.at("musicPlaylistShelfRenderer")) as? JSONObject
        if (h == null && shelf == null) return null
        val capa = miniatura(h.at("thumbnail", "croppedSquareThumbnailRenderer", "thumbnail"))
        return YtmPage(texto(h.at("title")), texto(h.at("subtitle")), capa, shelf?.let { faixas(it, capa) }.orEmpty(), shelf?.let(::proxima))
    }

    /** Se logado, lista as playlists da conta + curtidas. */
    suspend fun libraryPlaylists(): List<YtmCard> {
        if (!loggedIn) return emptyList()
        val grade = secoes(post("browse", JSONObject().put("browseId", "FEmusic_liked_playlists"))).firstOrNull()
        return objetos(grade.at("gridRenderer", "items") as? JSONArray)
            .mapNotNull { it.optJSONObject("musicTwoRowItemRenderer")?.let(::cartao) }
            .filter { it.browseId != null && it.browseId != "VLSE" }
    }

    /** Sai da conta. */
    fun logout() {
        cookie = null
        prefs.edit().clear().apply()
        _account.value = null
    }

    // ---- InnerTube ----

    /** POST em youtubei/v1/[endpoint] com o contexto do cliente web do YouTube Music; logado, com cookies e SAPISIDHASH. */
    private suspend fun post(endpoint: String, corpo: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        corpo.put("context", JSONObject().put("client", JSONObject()
            .put("clientName", "WEB_REMIX").put("clientVersion", VERSAO).put("hl", "pt").put("gl", "BR")))
        val req = Request.Builder().url("$ORIGEM/youtubei/v1/$endpoint?prettyPrint=false")
            .header("Origin", ORIGEM).header("X-Origin", ORIGEM)
            .post(corpo.toString().toRequestBody("application/json".toMediaType()))
        cookie?.let { c -> req.header("Cookie", c).header("Authorization", autorizacao(c)) }
        http.newCall(req.build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("YouTube Music respondeu HTTP ${r.code}")
            JSONObject(r.body!!.string())
        }
    }

    /** "SAPISIDHASH <ts>_<sha1(ts SAPISID origem)>", a autorização que o InnerTube pede da sessão web. */
    private fun autorizacao(cookies: String): String {
        val sapisid = Regex("(?:^|;\\s*)SAPISID=([^;]+)").find(cookies)?.groupValues?.get(1).orEmpty()
        val ts = System.currentTimeMillis() / 1000
        val hash = MessageDigest.getInstance("SHA-1").digest("$ts $sapisid $ORIGEM".toByteArray())
            .joinToString("") { "%02x".format(it) }
        return "SAPISIDHASH ${ts}_$hash"
    }

    private fun secoes(j: JSONObject): List<JSONObject> = objetos(j.at(
        "contents", "singleColumnBrowseResultsRenderer", "tabs", 0, "tabRenderer", "content", "sectionListRenderer", "contents") as? JSONArray)

    private fun item(o: JSONObject): YtmItem? =
        o.optJSONObject("musicResponsiveListItemRenderer")?.let { r -> faixa(r, null)?.let { YtmItem.Song(it) } }
            ?: o.optJSONObject("musicTwoRowItemRenderer")?.let { YtmItem.Card(cartao(it)) }

    private fun cartao(r: JSONObject) = YtmCard(
        texto(r.at("title")), texto(r.at("subtitle")), miniatura(r.at("thumbnailRenderer", "musicThumbnailRenderer", "thumbnail")),
        r.at("navigationEndpoint", "browseEndpoint", "browseId") as? String,
        r.at("thumbnailOverlay", "musicItemThumbnailOverlayRenderer", "content", "musicPlayButtonRenderer",
            "playNavigationEndpoint", "watchPlaylistEndpoint", "playlistId") as? String,
    )

    private fun faixas(shelf: JSONObject, capa: String?) =
        objetos(shelf.optJSONArray("contents")).mapNotNull { it.optJSONObject("musicResponsiveListItemRenderer")?.let { r -> faixa(r, capa) } }

    /** Uma linha de faixa: título e artista nas colunas, duração na coluna fixa; sem capa própria, a da página. */
    private fun faixa(r: JSONObject, capa: String?): Track? {
        val id = r.at("playlistItemData", "videoId") as? String ?: return null
        fun coluna(i: Int) = r.at("flexColumns", i, "musicResponsiveListItemFlexColumnRenderer", "text")
        return Track(id, watchUrl(id), texto(coluna(0)), texto(coluna(1).at("runs", 0)),
            segundos(texto(r.at("fixedColumns", 0, "musicResponsiveListItemFixedColumnRenderer", "text"))),
            miniatura(r.at("thumbnail", "musicThumbnailRenderer", "thumbnail")) ?: capa)
    }

    private fun proxima(shelf: JSONObject) = shelf.at("continuations", 0, "nextContinuationData", "continuation") as? String

    companion object {
        const val ORIGEM = "https://music.youtube.com"
        /** A página de login do Google que volta pro YouTube Music com a sessão nos cookies. */
        const val LOGIN_URL = "https://accounts.google.com/ServiceLogin?service=youtube&continue=$ORIGEM/"
        private const val VERSAO = "1.20250101.01.00"

        private fun watchUrl(id: String) = "https://www.youtube.com/watch?v=$id"

        /** Anda num JSON por chaves e índices; null se algo faltar. */
        private fun Any?.at(vararg caminho: Any): Any? = caminho.fold(this) { o, k ->
            when {
                k is String && o is JSONObject -> o.opt(k)
                k is Int && o is JSONArray -> o.opt(k)
                else -> null
            }
        }

        private fun objetos(a: JSONArray?): List<JSONObject> = a?.let { List(it.length()) { i -> it.optJSONObject(i) } }.orEmpty().filterNotNull()

        /** O texto de {"runs": [{"text": ...}]} (ou de um run só). */
        private fun texto(o: Any?): String =
            (o.at("runs") as? JSONArray)?.let { objetos(it).joinToString("") { r -> r.optString("text") } } ?: (o.at("text") as? String).orEmpty()

        /** A maior miniatura de {"thumbnails": [...]}. */
        private fun miniatura(o: Any?): String? =
            (o.at("thumbnails") as? JSONArray)?.let { objetos(it).lastOrNull()?.optString("url") }

        /** "3:34" -> 214. */
        private fun segundos(s: String): Long = s.split(':').fold(0L) { a, p -> a * 60 + (p.trim().toLongOrNull() ?: 0) }
    }
}
