// Stand-in for YouTube's pages (results, watch, playlist and RDAMVM mixes) and its search suggestions, answered
// as the JSON of our own protocol (proto3) that the NewPipe replacement in stubs/newpipe reads.
package com.pelvino.servidor

import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

class YouTubePaginas(private val cat: Catalogo, private val midia: Midia) {
    /**
     * Ten items a page is fewer than YouTube's own result pages hold, so paging appears even with
     * a small catalogue.
     */
    private val pagina = 10

    fun rotas(r: MutableMap<String, Handler>) {
        r["/www.youtube.com/results"] = ::resultados
        r["/www.youtube.com/watch"] = { p -> if (p.p("list") != null) playlist(p) else video(p) }
        r["/www.youtube.com/playlist"] = ::playlist
        r["/suggestqueries-clients6.youtube.com/complete/search"] = ::sugestoes
    }

    private fun resultados(p: Pedido): Resposta {
        val q = p.p("search_query").orEmpty()
        val filtro = p.p("filter") ?: "videos"
        val itens: List<JSONObject> = when (filtro) {
            "music_songs" -> Catalogo.busca(q, cat.faixas.filter { it.music }, ::textoFaixa).map { item(p, it) }
            "videos" -> Catalogo.busca(q, cat.faixas, ::textoFaixa).map { item(p, it) }
            "music_albums" -> Catalogo.busca(q, cat.albuns, ::textoLista).map { item(p, it) }
            "playlists" -> Catalogo.busca(q, cat.playlists, ::textoLista).map { item(p, it) }
            else -> return Resposta.texto(400, "unknown filter $filtro")
        }
        val prox = "https://www.youtube.com/results?search_query=${enc(q)}&filter=${enc(filtro)}&page="
        return Resposta.json(paginar(itens, p, prox))
    }

    private fun textoFaixa(f: Faixa) = arrayOf(f.title, f.artist, f.tags)
    private fun textoLista(l: Lista) = arrayOf(l.name, l.dono)

    private fun video(p: Pedido): Resposta {
        val f = cat.faixa(p.p("v")) ?: return Resposta.naoAchou
        val audio = JSONArray()
        for ((itag, hz) in Midia.AUDIO) {
            audio.put(JSONObject().put("url", midia.url(p.base, f, itag)).put("itag", itag).put("format", "WAV")
                .put("averageBitrate", hz * 8 / 1000).put("bitrate", hz * 8).put("contentLength", Midia.tamanhoWav(f, hz))
                .put("deliveryMethod", "PROGRESSIVE_HTTP").put("audioTrackType", "ORIGINAL"))
        }
        val video = JSONArray()
        for ((itag, alt) in Midia.VIDEO) {
            video.put(JSONObject().put("url", midia.url(p.base, f, itag)).put("itag", itag).put("format", "MPEG_4")
                .put("height", alt).put("width", Midia.largura(alt)).put("contentLength", midia.mp4(f, alt).length())
                .put("deliveryMethod", "PROGRESSIVE_HTTP"))
        }
        // Related: the same artist first, then the rest (music or not), never the video itself.
        val rel = cat.faixas.filter { it != f }.sortedBy { if (it.artist == f.artist) 0 else 1 }
        return Resposta.json(JSONObject().put("id", f.id).put("name", f.title).put("uploaderName", f.artist)
            .put("duration", f.duration).put("thumbnails", miniaturas(p, f.id))
            .put("audioStreams", audio).put("videoOnlyStreams", video)
            .put("related", JSONArray(rel.map { item(p, it) })))
    }

    private fun playlist(p: Pedido): Resposta {
        val lid = p.p("list").orEmpty()
        val lista = if (lid.startsWith("RDAMVM")) mix(lid) else cat.lista(lid)
        lista ?: return Resposta.naoAchou
        // A mix comes whole in its first page, as YouTube's do; lists page like search.
        val tamanho = if (lid.startsWith("RDAMVM")) 25 else pagina
        val pag = paginar(lista.faixas.map { item(p, it) }, p, "https://www.youtube.com/playlist?list=${enc(lid)}&page=", tamanho)
        return Resposta.json(pag.put("name", lista.name).put("uploaderName", lista.dono)
            .put("thumbnails", miniaturas(p, lista.faixas.first().id)).put("streamCount", lista.faixas.size))
    }

    /** RDAMVM<id>: the video's radio ([Catalogo.radio]). */
    private fun mix(lid: String): Lista? {
        val f = cat.faixa(lid.removePrefix("RDAMVM")) ?: return null
        return Lista(lid, "Mix – ${f.title}", "YouTube", cat.radio(f))
    }

    private fun sugestoes(p: Pedido): Resposta {
        val q = p.p("q").orEmpty()
        val n = Catalogo.normal(q.trim())
        val nomes = cat.faixas.flatMap { listOf(it.title, it.artist) }.map { it.lowercase() }.distinct()
            .filter { Catalogo.normal(it).contains(n) }
            .sortedBy { if (Catalogo.normal(it).startsWith(n)) 0 else 1 }
        return Resposta.json(JSONArray().put(q).put(JSONArray(nomes.take(8))))
    }

    private fun paginar(itens: List<JSONObject>, p: Pedido, prox: String, pagina: Int = this.pagina): JSONObject {
        val n = p.p("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val fatia = itens.drop((n - 1) * pagina).take(pagina)
        val mais = itens.size > n * pagina
        return JSONObject().put("items", JSONArray(fatia)).put("nextpage", if (mais) prox + (n + 1) else JSONObject.NULL)
    }

    private fun item(p: Pedido, f: Faixa) = JSONObject().put("type", "stream")
        .put("url", "https://www.youtube.com/watch?v=${f.id}").put("name", f.title).put("uploaderName", f.artist)
        .put("duration", f.duration).put("streamType", "VIDEO_STREAM").put("thumbnails", miniaturas(p, f.id))

    private fun item(p: Pedido, l: Lista) = JSONObject().put("type", "playlist")
        .put("url", "https://www.youtube.com/playlist?list=${l.id}").put("name", l.name).put("uploaderName", l.dono)
        .put("streamCount", l.faixas.size).put("thumbnails", miniaturas(p, l.faixas.first().id))

    private fun miniaturas(p: Pedido, id: String) = JSONArray().put(
        JSONObject().put("url", "${p.base}/i.ytimg.com/vi/$id/hqdefault.jpg").put("width", 480).put("height", 360))

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
