// Stand-in for yt-dlp's release feed on GitHub (the releases API of yt-dlp/yt-dlp and yt-dlp/yt-dlp-nightly-builds
// and their downloads): the latest version of each channel, and the program itself, stubs/yt-dlp with that version in.
package com.pelvino.servidor

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class YtDlpLancamentos {
    /** Repository -> (channel, latest version). */
    private val canais = mapOf("yt-dlp" to ("stable" to "2025.06.30"), "yt-dlp-nightly-builds" to ("nightly" to "2025.07.02.233021"))

    fun rotas(r: MutableMap<String, Handler>) {
        r["/api.github.com/repos/yt-dlp/"] = ::ultima
        r["/github.com/yt-dlp/"] = ::programa
    }

    /** /api.github.com/repos/yt-dlp/REPO/releases/latest */
    private fun ultima(p: Pedido): Resposta {
        val repo = Regex("/api.github.com/repos/yt-dlp/([^/]+)/releases/latest").matchEntire(p.caminho)?.groupValues?.get(1)
        val versao = canais[repo]?.second ?: return Resposta.naoAchou
        val asset = JSONObject().put("name", "yt-dlp")
            .put("browser_download_url", "https://github.com/yt-dlp/$repo/releases/download/$versao/yt-dlp")
        return Resposta.json(JSONObject().put("tag_name", versao).put("name", "yt-dlp $versao").put("assets", JSONArray().put(asset)))
    }

    /** /github.com/yt-dlp/REPO/releases/download/VERSION/yt-dlp: a version the feed knows, written into the program. */
    private fun programa(p: Pedido): Resposta {
        val (repo, versao) = Regex("/github.com/yt-dlp/([^/]+)/releases/download/([^/]+)/yt-dlp").matchEntire(p.caminho)
            ?.destructured ?: return Resposta.naoAchou
        val (canal, ultima) = canais[repo] ?: return Resposta.naoAchou
        if (versao != ultima) return Resposta.naoAchou
        val texto = File("stubs/yt-dlp").readText()
            .replaceFirst(Regex("""(?m)^VERSION = ".*"$"""), "VERSION = \"$versao\"")
            .replaceFirst(Regex("""(?m)^CHANNEL = ".*"$"""), "CHANNEL = \"$canal\"")
        return Resposta(200, "application/octet-stream", Corpo.de(texto.toByteArray()))
    }
}
