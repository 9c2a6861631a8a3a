// Stand-in for the app's own update feed (AppUpdate.FEED) and the APKs it points at: the versions are the catalogue's
// "app" list; the feed publishes the newest unless /_controle/app says which (and whether its hash is wrong).
package com.pelvino.servidor

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class AppVersoes(cat: Catalogo) {
    private val versoes = cat.json.optJSONArray("app")?.objetos().orEmpty()

    @Volatile private var publicada: Int? = null
    @Volatile private var hashErrado = false

    fun rotas(r: MutableMap<String, Handler>) {
        r["/_controle/app"] = { p ->
            publicada = p.p("codigo")?.toIntOrNull()
            hashErrado = p.p("hash") == "errado"
            Resposta.texto(200, "ok")
        }
        r["/pelvino.app/atualizacao/versao.json"] = ::feed
        r["/pelvino.app/apk/"] = ::apk
    }

    private fun versao(codigo: Int?) =
        if (codigo == null) versoes.maxByOrNull { it.getInt("codigo") } else versoes.firstOrNull { it.getInt("codigo") == codigo }

    private fun feed(p: Pedido): Resposta {
        val v = versao(publicada) ?: return Resposta.naoAchou
        val bytes = apk(v)
        val hash = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        return Resposta.json(JSONObject().put("nome", v.getString("nome")).put("codigo", v.getInt("codigo"))
            .put("data", v.getString("data")).put("novidades", JSONArray(v.getJSONArray("novidades").toString()))
            .put("apk", "https://pelvino.app/apk/${v.getInt("codigo")}/pelvino.apk")
            .put("sha256", if (hashErrado) hash.reversed() else hash))
    }

    /** /pelvino.app/apk/CODIGO/pelvino.apk */
    private fun apk(p: Pedido): Resposta {
        val codigo = Regex("/pelvino.app/apk/(\\d+)/pelvino.apk").matchEntire(p.caminho)?.groupValues?.get(1)?.toInt()
        val v = codigo?.let(::versao) ?: return Resposta.naoAchou
        return Resposta(200, "application/vnd.android.package-archive", Corpo.de(apk(v)))
    }

    /** The APK's bytes: a zip (as an APK is) naming the version, the same bytes every time. */
    private fun apk(v: JSONObject): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("assets/versao.txt").apply { time = 0 })
            zip.write("com.pelvino.app ${v.getString("nome")} (${v.getInt("codigo")})\n".toByteArray())
            zip.closeEntry()
        }
        return out.toByteArray()
    }
}
