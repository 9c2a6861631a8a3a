// Stand-in for YouTube Music's InnerTube API (music.youtube.com/youtubei/v1/..., the WEB_REMIX client) and for the
// Google sign-in page that starts its web session. Answers from the catalogue in InnerTube's JSON shape, only the
// fields the app's YtMusic reads. The sign-in page gives each sign-in a new session (the SAPISID cookie) of the
// catalogue's account; requests prove it with the cookie and its SAPISIDHASH authorization; likes live per session.
package com.pelvino.servidor

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class YouTubeMusic(private val cat: Catalogo) {
    /**
     * Four rows per shelf page is far fewer than YouTube Music sends, so even short lists reach
     * the continuation path in prateleira and continuacao.
     */
    private val pagina = 4
    private val conta = cat.json.getJSONObject("account")
    private val nome = conta.getString("name")
    /** SAPISID -> the videos liked in that session, the latest first. */
    private val sessoes = ConcurrentHashMap<String, MutableList<String>>()

    fun rotas(r: MutableMap<String, Handler>) {
        r["/accounts.google.com/ServiceLogin"] = ::login
        r["/music.youtube.com/youtubei/v1/"] = ::api
    }

    /** The sign-in page, as after the person signed in: the new session's cookie and a link back to the music. */
    private fun login(p: Pedido): Resposta {
        // Every sign-in starts an empty likes list under a new SAPISID, unlike YouTube Music,
        // where likes belong to the account and are still there after signing in again.
        val sapisid = UUID.randomUUID().toString().replace("-", "")
        sessoes[sapisid] = mutableListOf()
        val volta = p.p("continue") ?: ORIGEM
        val html = "<!doctype html><meta charset=utf-8><title>Fazer login</title>" +
            "<p>Conectado como $nome (${conta.getString("handle")}).</p><a href=\"$volta\">Continuar</a>"
        // Only the SAPISID cookie is set, whereas Google's sign-in sets several cookies.
        return Resposta(200, "text/html; charset=utf-8", Corpo.de(html.toByteArray()),
            listOf("Set-Cookie" to "SAPISID=$sapisid; Domain=.youtube.com; Path=/; Secure"))
    }

    private fun api(p: Pedido): Resposta {
        val corpo = JSONObject(p.corpo.ifBlank { "{}" })
        if (corpo.optJSONObject("context")?.optJSONObject("client")?.optString("clientName") != "WEB_REMIX")
            return Resposta.texto(400, "context.client.clientName must be WEB_REMIX")
        val cookie = p.cabecalho("Cookie")
        val sessao = sessao(p)
        if (cookie != null && sessao == null) return Resposta.texto(401, "bad session or SAPISIDHASH")
        val endpoint = p.caminho.removePrefix("/music.youtube.com/youtubei/v1/")
        val id = corpo.optString("browseId")
        val precisa = endpoint == "account/account_menu" || endpoint.startsWith("like/") ||
            id == "FEmusic_liked_playlists" || id == "VLLM" || corpo.optString("continuation").startsWith("VLLM")
        val curtidas = sessao ?: if (precisa) return Resposta.texto(401, "sign in first") else mutableListOf()
        return when (endpoint) {
            "account/account_menu" -> Resposta.json(menuDaConta(p))
            "like/like" -> curtir(curtidas, corpo, true)
            "like/removelike" -> curtir(curtidas, corpo, false)
            "next" -> fila(p, corpo, curtidas) ?: Resposta.naoAchou
            "browse" -> when {
                corpo.has("continuation") -> continuacao(p, corpo.getString("continuation"), curtidas)
                id == "FEmusic_home" -> Resposta.json(home(p, sessao != null))
                id == "FEmusic_liked_playlists" -> Resposta.json(biblioteca(p))
                else -> pagina(p, id, curtidas)
            }
            else -> Resposta.naoAchou
        }
    }

    /** The session of the request's SAPISID cookie, if its SAPISIDHASH matches: sha1("<ts> <SAPISID> <origin>"). */
    private fun sessao(p: Pedido): MutableList<String>? {
        val sapisid = Regex("(?:^|;\\s*)SAPISID=([^;]+)").find(p.cabecalho("Cookie") ?: return null)?.groupValues?.get(1)
        val sessao = sessoes[sapisid] ?: return null
        val (ts, hash) = p.cabecalho("Authorization")?.removePrefix("SAPISIDHASH ")?.split('_', limit = 2)
            ?.takeIf { it.size == 2 } ?: return null
        val esperado = MessageDigest.getInstance("SHA-1").digest("$ts $sapisid ${p.cabecalho("Origin") ?: ORIGEM}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        return sessao.takeIf { hash == esperado }
    }

    private fun menuDaConta(p: Pedido): JSONObject {
        val cabecalho = JSONObject().put("accountName", runs(nome)).put("channelHandle", runs(conta.getString("handle")))
            .put("accountPhoto", miniaturas(p, "a/${conta.getString("handle")}").getJSONObject("thumbnail"))
        val menu = JSONObject().put("header", JSONObject().put("activeAccountHeaderRenderer", cabecalho))
        val popup = JSONObject().put("popup", JSONObject().put("multiPageMenuRenderer", menu))
        return JSONObject().put("actions", JSONArray().put(JSONObject().put("openPopupAction", popup)))
    }

    private fun curtir(curtidas: MutableList<String>, corpo: JSONObject, sim: Boolean): Resposta {
        val f = cat.faixa(corpo.optJSONObject("target")?.optString("videoId")) ?: return Resposta.naoAchou
        synchronized(curtidas) { curtidas.remove(f.id); if (sim) curtidas.add(0, f.id) }
        return Resposta.json(JSONObject())
    }

    /** Home: signed in, the account's shelves first; then quick picks, albums, playlists, artists. */
    private fun home(p: Pedido, logado: Boolean): JSONObject {
        val musicas = cat.faixas.filter { it.music }
        val prateleiras = mutableListOf<Pair<String, List<JSONObject>>>()
        if (logado) {
            prateleiras += "Ouvir de novo" to (cat.playlists.filter { it.dono == nome } + cat.albuns).map { cartao(p, it) }
            prateleiras += "Mixes pra você" to musicas.groupBy { it.artist }.map { (artista, fs) ->
                cartao(p, "Mix – $artista", "Mix • ${fs.size} faixas", null, "RDAMVM${fs.first().id}", "vi/${fs.first().id}/hqdefault.jpg")
            }
        }
        prateleiras += "Seleção rápida" to musicas.take(12).map { linha(p, it, true) }
        prateleiras += "Álbuns em alta" to cat.albuns.map { cartao(p, it) }
        prateleiras += "Playlists em destaque" to cat.playlists.map { cartao(p, it) }
        prateleiras += "Artistas" to musicas.map { it.artist }.distinct().map { a ->
            cartao(p, a, "Artista", canal(a), null, "an/${canal(a)}.jpg")
        }
        return secoes(prateleiras.map { (titulo, itens) ->
            JSONObject().put("musicCarouselShelfRenderer", JSONObject().put("contents", JSONArray(itens)).put("header",
                JSONObject().put("musicCarouselShelfBasicHeaderRenderer", JSONObject().put("title", runs(titulo)))))
        })
    }

    /** Library: new playlist, liked music, episodes for later and the account's playlists, as real grids hold them. */
    private fun biblioteca(p: Pedido): JSONObject {
        val itens = listOf(
            JSONObject().put("musicTwoRowItemRenderer", JSONObject().put("title", runs("Nova playlist"))),
            cartao(p, "Músicas curtidas", "Playlist automática", "VLLM", "LM", "an/LM.jpg"),
            cartao(p, "Episódios para ouvir depois", "Playlist automática", "VLSE", "SE", "an/SE.jpg"),
        ) + cat.playlists.filter { it.dono == nome }.map { cartao(p, it) }
        return secoes(listOf(JSONObject().put("gridRenderer", JSONObject().put("items", JSONArray(itens)))))
    }

    /** An album (MPREb_…), a playlist (VL…) or the liked songs (VLLM): header and the first page of its shelf. */
    private fun pagina(p: Pedido, browseId: String, curtidas: List<String>): Resposta {
        val lista = lista(browseId, curtidas) ?: return Resposta.naoAchou
        val album = lista in cat.albuns
        val header = JSONObject().put("title", runs(lista.name)).put("subtitle", runs(if (album) "Álbum" else "Playlist", " • ", lista.dono))
        lista.faixas.firstOrNull()?.let { header.put("thumbnail", JSONObject().put("croppedSquareThumbnailRenderer", miniaturas(p, "vi/${it.id}/hqdefault.jpg"))) }
        val shelf = prateleira(p, lista, browseId, 0)
        return Resposta.json(secoes(listOf(JSONObject().put(if (album) "musicShelfRenderer" else "musicPlaylistShelfRenderer", shelf)))
            .put("header", JSONObject().put("musicDetailHeaderRenderer", header)))
    }

    /** The next page of a browse: the token is "<browseId>:<offset>". */
    private fun continuacao(p: Pedido, token: String, curtidas: List<String>): Resposta {
        // The token is a readable "<browseId>:<offset>" string, where YouTube Music's continuation
        // tokens are opaque.
        val browseId = token.substringBeforeLast(':')
        val lista = lista(browseId, curtidas) ?: return Resposta.naoAchou
        val shelf = prateleira(p, lista, browseId, token.substringAfterLast(':').toIntOrNull() ?: 0)
        val chave = if (lista in cat.albuns) "musicShelfContinuation" else "musicPlaylistShelfContinuation"
        return Resposta.json(JSONObject().put("continuationContents", JSONObject().put(chave, shelf)))
    }

    private fun prateleira(p: Pedido, lista: Lista, browseId: String, de: Int): JSONObject {
        val shelf = JSONObject().put("contents", JSONArray(lista.faixas.drop(de).take(pagina).map { linha(p, it, lista !in cat.albuns) }))
        if (lista.faixas.size > de + pagina)
            shelf.put("continuations", JSONArray().put(JSONObject().put("nextContinuationData",
                JSONObject().put("continuation", "$browseId:${de + pagina}"))))
        return shelf
    }

    private fun lista(browseId: String, curtidas: List<String>): Lista? = when {
        browseId == "VLLM" -> Lista("LM", "Músicas curtidas", nome, synchronized(curtidas) { curtidas.mapNotNull(cat::faixa) })
        browseId.startsWith("MPREb_") -> cat.albuns.firstOrNull { it.id == "OLAK5uy_" + browseId.removePrefix("MPREb_") }
        browseId.startsWith("VL") -> cat.playlists.firstOrNull { it.id == browseId.removePrefix("VL") }
        else -> null
    }

    /** next: the queue of a playlist: RDAMVM<id> is the radio from that video (it, its artist's music, the rest). */
    private fun fila(p: Pedido, corpo: JSONObject, curtidas: List<String>): Resposta? {
        val pl = corpo.optString("playlistId")
        val faixas = when {
            // A radio stops at 25 tracks with no continuation, whereas YouTube Music keeps
            // extending the queue.
            pl.startsWith("RDAMVM") -> cat.faixa(pl.removePrefix("RDAMVM"))?.let(cat::radio)?.take(25)
            pl == "LM" -> synchronized(curtidas) { curtidas.mapNotNull(cat::faixa) }
            else -> cat.lista(pl)?.faixas
        } ?: return null
        val itens = faixas.map { f ->
            JSONObject().put("playlistPanelVideoRenderer", JSONObject().put("videoId", f.id).put("title", runs(f.title))
                .put("longBylineText", runs(f.artist)).put("lengthText", runs(duracao(f.duration)))
                .put("thumbnail", miniaturas(p, "vi/${f.id}/hqdefault.jpg").getJSONObject("thumbnail")))
        }
        val fila = JSONObject().put("musicQueueRenderer", JSONObject().put("content", JSONObject()
            .put("playlistPanelRenderer", JSONObject().put("contents", JSONArray(itens)))))
        return Resposta.json(JSONObject().put("contents", JSONObject().put("singleColumnMusicWatchNextResultsRenderer",
            JSONObject().put("tabbedRenderer", JSONObject().put("watchNextTabbedResultsRenderer",
                JSONObject().put("tabs", JSONArray().put(JSONObject().put("tabRenderer", JSONObject().put("content", fila)))))))))
    }

    /** A song row; album rows carry no artwork of their own (the page's stands for them). */
    private fun linha(p: Pedido, f: Faixa, capa: Boolean): JSONObject {
        fun coluna(vararg t: String) = JSONObject().put("musicResponsiveListItemFlexColumnRenderer", JSONObject().put("text", runs(*t)))
        val r = JSONObject().put("playlistItemData", JSONObject().put("videoId", f.id))
            .put("flexColumns", JSONArray().put(coluna(f.title)).put(coluna(f.artist, " • ", cat.albumDe(f)?.name ?: "Single")))
            .put("fixedColumns", JSONArray().put(JSONObject().put("musicResponsiveListItemFixedColumnRenderer",
                JSONObject().put("text", runs(duracao(f.duration))))))
        if (capa) r.put("thumbnail", JSONObject().put("musicThumbnailRenderer", miniaturas(p, "vi/${f.id}/hqdefault.jpg")))
        return JSONObject().put("musicResponsiveListItemRenderer", r)
    }

    private fun cartao(p: Pedido, l: Lista): JSONObject {
        val album = l in cat.albuns
        return cartao(p, l.name, (if (album) "Álbum • " else "Playlist • ") + l.dono,
            if (album) "MPREb_" + l.id.removePrefix("OLAK5uy_") else "VL" + l.id, l.id, "vi/${l.faixas.first().id}/hqdefault.jpg")
    }

    private fun cartao(p: Pedido, titulo: String, sub: String, browseId: String?, playlistId: String?, imagem: String): JSONObject {
        val r = JSONObject().put("title", runs(titulo)).put("subtitle", runs(sub))
            .put("thumbnailRenderer", JSONObject().put("musicThumbnailRenderer", miniaturas(p, imagem)))
        browseId?.let { r.put("navigationEndpoint", JSONObject().put("browseEndpoint", JSONObject().put("browseId", it))) }
        playlistId?.let {
            r.put("thumbnailOverlay", JSONObject().put("musicItemThumbnailOverlayRenderer", JSONObject().put("content",
                JSONObject().put("musicPlayButtonRenderer", JSONObject().put("playNavigationEndpoint",
                    JSONObject().put("watchPlaylistEndpoint", JSONObject().put("playlistId", it)))))))
        }
        return JSONObject().put("musicTwoRowItemRenderer", r)
    }

    private fun secoes(conteudo: List<JSONObject>) = JSONObject().put("contents", JSONObject().put("singleColumnBrowseResultsRenderer",
        JSONObject().put("tabs", JSONArray().put(JSONObject().put("tabRenderer", JSONObject().put("content",
            JSONObject().put("sectionListRenderer", JSONObject().put("contents", JSONArray(conteudo)))))))))

    private fun runs(vararg t: String) = JSONObject().put("runs", JSONArray(t.map { JSONObject().put("text", it) }))

    private fun miniaturas(p: Pedido, caminho: String) = JSONObject().put("thumbnail", JSONObject().put("thumbnails",
        JSONArray().put(JSONObject().put("url", "${p.base}/i.ytimg.com/$caminho").put("width", 480).put("height", 360))))

    /** The artist's channel id: "UC" and the name's letters. */
    private fun canal(artista: String) = "UC" + Catalogo.normal(artista).filter { it.isLetterOrDigit() }

    private fun duracao(s: Int) = "%d:%02d".format(s / 60, s % 60)

    companion object {
        const val ORIGEM = "https://music.youtube.com"
    }
}
