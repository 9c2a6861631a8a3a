// Stand-in data model: the catalogue (stubs/servidor/catalogo.json) that the stand-in server answers from,
// in place of YouTube's and LRCLIB's databases.
package com.pelvino.servidor

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.Normalizer

class Faixa(
    val id: String, val title: String, val artist: String, val duration: Int, val music: Boolean,
    val synced: String?, val plain: String?, val indice: Int, val tags: String,
)

/** An album (OLAK5uy_...) or a playlist (PL...): `dono` is the album's artist or the playlist's owner. */
class Lista(val id: String, val name: String, val dono: String, val faixas: List<Faixa>)

class Catalogo(val json: JSONObject) {
    val faixas: List<Faixa> = json.getJSONArray("tracks").objetos().mapIndexed { i, o ->
        val l = o.optJSONObject("lyrics")
        Faixa(o.getString("id"), o.getString("title"), o.getString("artist"), o.getInt("duration"),
            o.getBoolean("music"), l?.optJSONArray("synced")?.linhas(), l?.optJSONArray("plain")?.linhas(), i, o.optString("tags"))
    }
    private val porId = faixas.associateBy { it.id }
    val albuns = listas("albums", "artist")
    val playlists = listas("playlists", "owner")

    fun faixa(id: String?): Faixa? = porId[id]
    fun lista(id: String?): Lista? = (albuns + playlists).firstOrNull { it.id == id }
    fun albumDe(f: Faixa): Lista? = albuns.firstOrNull { f in it.faixas }

    /** The radio of [f] (an RDAMVM mix): the track, then its artist's other music, then the other music. */
    fun radio(f: Faixa): List<Faixa> = listOf(f) + faixas.filter { it.music && it != f }.sortedBy { if (it.artist == f.artist) 0 else 1 }

    private fun listas(chave: String, dono: String) = json.optJSONArray(chave)?.objetos().orEmpty().map { o ->
        val ids = o.getJSONArray("tracks")
        Lista(o.getString("id"), o.getString("name"), o.getString(dono), List(ids.length()) { porId.getValue(ids.getString(it)) })
    }

    companion object {
        fun ler(arquivo: File) = Catalogo(JSONObject(arquivo.readText()))

        /** Lower case, accents dropped: "Coração" -> "coracao". */
        fun normal(s: String): String =
            Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase()

        /** How many words of the query stand in the text (case- and accent-insensitive). */
        fun acertos(consulta: String, vararg texto: String): Int {
            val alvo = normal(texto.joinToString(" "))
            return palavras(consulta).count { it in alvo }
        }

        /** Every word of the query stands in the text. */
        fun casa(consulta: String, vararg texto: String) = acertos(consulta, *texto) == palavras(consulta).size

        /** Search as YouTube's: what matches any word, the best matched first. */
        fun <T> busca(consulta: String, itens: List<T>, texto: (T) -> Array<String>): List<T> =
            itens.map { it to acertos(consulta, *texto(it)) }.filter { it.second > 0 }
                .sortedByDescending { it.second }.map { it.first }

        private fun palavras(q: String) = normal(q).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
    }
}

fun JSONArray.objetos(): List<JSONObject> = List(length()) { getJSONObject(it) }
private fun JSONArray.linhas(): String = List(length()) { getString(it) }.joinToString("\n")
