// Stand-in: one small HTTP server that plays, on this machine, the outside services the app talks to
// (YouTube's pages and media, i.ytimg.com, LRCLIB, ...). Every answer is computed from the request and
// stubs/servidor/catalogo.json. Routes are registered in Servidor.rotas: a new service adds its handlers there.
package com.pelvino.servidor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.OutputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** One request: path without the query, decoded query parameters, the base URL answers point at, body and headers. */
class Pedido(
    val metodo: String, val caminho: String, val params: Map<String, String>, val base: String,
    val corpo: String = "", val cabecalho: (String) -> String? = { null },
) {
    fun p(nome: String): String? = params[nome]
}

/** Body of known length that writes any byte range of itself: lets every answer take Range and HEAD. */
class Corpo(val tamanho: Long, val escrever: (OutputStream, Long, Long) -> Unit) {
    companion object {
        fun de(bytes: ByteArray) = Corpo(bytes.size.toLong()) { out, de, ate -> out.write(bytes, de.toInt(), (ate - de).toInt()) }
    }
}

class Resposta(val status: Int, val tipo: String, val corpo: Corpo, val cabecalhos: List<Pair<String, String>> = emptyList()) {
    companion object {
        fun json(v: Any, status: Int = 200) = Resposta(status, "application/json; charset=utf-8", Corpo.de(v.toString().toByteArray()))
        fun texto(status: Int, msg: String) = Resposta(status, "text/plain; charset=utf-8", Corpo.de(msg.toByteArray()))
        val naoAchou get() = texto(404, "not found")
    }
}

typealias Handler = (Pedido) -> Resposta

class Servidor(val base: String, val cat: Catalogo) {
    /** Routes: exact paths, or prefixes ending in "/". A new service adds its entries here. */
    private val rotas = LinkedHashMap<String, Handler>()
    private val limitar = AtomicInteger(0)

    init {
        rotas["/_controle/limitar"] = { r -> limitar.set(r.p("n")?.toIntOrNull() ?: 0); Resposta.texto(200, "ok") }
        val midia = Midia(cat)
        rotas["/_controle/validade"] = { r -> midia.validade = r.p("s")?.toLongOrNull() ?: (6 * 3600L); Resposta.texto(200, "ok") }
        midia.rotas(rotas)
        YouTubePaginas(cat, midia).rotas(rotas)
        Lrclib(cat).rotas(rotas)
        YouTubeMusic(cat).rotas(rotas)
        YtDlpLancamentos().rotas(rotas)
        AppVersoes(cat).rotas(rotas)
    }

    private fun rota(caminho: String): Handler? =
        rotas[caminho] ?: rotas.entries.firstOrNull { it.key.endsWith("/") && caminho.startsWith(it.key) }?.value

    private fun limitado(caminho: String) =
        (caminho.startsWith("/www.youtube.com/") || caminho.startsWith("/suggestqueries-clients6.youtube.com/")) &&
            limitar.getAndUpdate { if (it > 0) it - 1 else 0 } > 0

    fun atender(ex: HttpExchange) {
        val resp = try {
            val uri = ex.requestURI
            val pedido = Pedido(ex.requestMethod, uri.rawPath, params(uri.rawQuery), base,
                ex.requestBody.readBytes().toString(Charsets.UTF_8), ex.requestHeaders::getFirst)
            when {
                limitado(pedido.caminho) -> Resposta.texto(429, "too many requests")
                else -> rota(pedido.caminho)?.invoke(pedido) ?: Resposta.naoAchou
            }
        } catch (e: Exception) {
            Resposta.texto(500, e.toString())
        }
        try {
            enviar(ex, resp)
        } catch (_: java.io.IOException) {
            // the client hung up (e.g. a player that read what it needed)
        } finally {
            ex.close()
        }
    }

    /** Sends the answer, honouring "Range: bytes=a-b" (206 / 416) and HEAD, with an exact Content-Length. */
    private fun enviar(ex: HttpExchange, r: Resposta) {
        val total = r.corpo.tamanho
        var de = 0L
        var ate = total
        var status = r.status
        ex.responseHeaders.add("Content-Type", r.tipo)
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        r.cabecalhos.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d*)-(\d*)""").find(it) }
        if (status == 200 && range != null) {
            val (a, b) = range.destructured
            if (a.isEmpty()) de = maxOf(0, total - (b.toLongOrNull() ?: 0)) else {
                de = a.toLong()
                ate = if (b.isEmpty()) total else minOf(total, b.toLong() + 1)
            }
            if (de >= total || de >= ate) {
                ex.responseHeaders.add("Content-Range", "bytes */$total")
                ex.sendResponseHeaders(416, -1)
                return
            }
            status = 206
            ex.responseHeaders.add("Content-Range", "bytes $de-${ate - 1}/$total")
        }
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", (ate - de).toString())
            ex.sendResponseHeaders(status, -1)
            return
        }
        ex.sendResponseHeaders(status, if (ate - de == 0L) -1 else ate - de)
        ex.responseBody.use { r.corpo.escrever(it, de, ate) }
    }

    companion object {
        @Volatile private var iniciado: String? = null

        /**
         * Starts the server once per JVM on the host:port of PELVINO_SERVIDOR and returns that base URL. If the
         * port is already taken (an earlier Robolectric sandbox of this JVM, or the phone) it is taken to be ours.
         */
        @JvmStatic
        @Synchronized
        fun garantir(): String {
            iniciado?.let { return it }
            val base = System.getenv("PELVINO_SERVIDOR")?.trimEnd('/')
                ?: error("PELVINO_SERVIDOR is not set: the base URL (http://host:port) to serve on")
            val uri = URI(base)
            val servidor = Servidor(base, Catalogo.ler(java.io.File("stubs/servidor/catalogo.json")))
            try {
                val http = HttpServer.create(InetSocketAddress(uri.host, uri.port), 64)
                http.createContext("/") { servidor.atender(it) }
                http.executor = Executors.newCachedThreadPool { Thread(it, "servidor").apply { isDaemon = true } }
                // The dispatcher thread inherits daemon-ness from the thread that starts it: never keep the JVM alive.
                Thread { http.start() }.apply { isDaemon = true; start(); join() }
            } catch (_: BindException) {
            }
            iniciado = base
            return base
        }

        /** Runs it in the foreground: `PELVINO_SERVIDOR=http://host:port java -cp <test class path> com.pelvino.servidor.Servidor`. */
        @JvmStatic
        fun main(args: Array<String>) {
            println("servidor: " + garantir())
            Thread.currentThread().join()
        }

        fun params(q: String?): Map<String, String> =
            q.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
    }
}
