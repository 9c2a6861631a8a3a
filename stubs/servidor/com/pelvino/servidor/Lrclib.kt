// Stand-in for LRCLIB (lrclib.net): /api/get and /api/search over the catalogue's tracks that have lyrics.
package com.pelvino.servidor

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

class Lrclib(private val cat: Catalogo) {
    fun rotas(r: MutableMap<String, Handler>) {
        r["/lrclib.net/api/get"] = ::get
        r["/lrclib.net/api/search"] = ::search
    }

    private val comLetra get() = cat.faixas.filter { it.synced != null || it.plain != null }

    /** The song's own name, as LRCLIB keeps it: "Artist - Song (Official Video)" -> "Song". */
    private fun nome(f: Faixa) = f.title.substringAfter(" - ").replace(Regex("""\s*[(\[].*$"""), "")

    /**
     * LRCLIB's /api/get also takes album_name; this one never reads it.
     */
    private fun get(p: Pedido): Resposta {
        val d = p.p("duration")?.toDoubleOrNull()
        val f = comLetra.firstOrNull {
            Catalogo.normal(it.artist) == Catalogo.normal(p.p("artist_name").orEmpty().trim()) &&
                Catalogo.normal(nome(it)) == Catalogo.normal(p.p("track_name").orEmpty().trim()) &&
                (d == null || abs(it.duration - d) <= 2)
        } ?: return Resposta.json(JSONObject().put("message", "Failed to find specified track"), 404)
        return Resposta.json(objeto(f))
    }

    /**
     * Only q is read, while LRCLIB's search also takes track_name, artist_name and album_name,
     * which are ignored here.
     */
    private fun search(p: Pedido): Resposta {
        val q = p.p("q").orEmpty()
        return Resposta.json(JSONArray(comLetra.filter { Catalogo.casa(q, it.artist, nome(it)) }.map(::objeto)))
    }

    private fun objeto(f: Faixa) = JSONObject().put("id", f.indice + 1).put("trackName", nome(f))
        .put("artistName", f.artist).put("albumName", cat.albumDe(f)?.name ?: "").put("duration", f.duration)
        .put("instrumental", false)
        .put("plainLyrics", f.plain ?: f.synced!!.lines().joinToString("\n") { it.substringAfter("] ") })
        .put("syncedLyrics", f.synced ?: JSONObject.NULL)
}
