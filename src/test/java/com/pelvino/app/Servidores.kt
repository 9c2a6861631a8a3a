package com.pelvino.app

import com.pelvino.servidor.Servidor
import java.net.URL

/** The stand-in server for a test: started once, and its controls (what the real services do to us at times). */
object Servidores {
    val base: String get() = Servidor.garantir()

    /** The next [n] YouTube requests answer HTTP 429. */
    fun limitar(n: Int) = URL("$base/_controle/limitar?n=$n").readText()

    /** Stream links live [s] seconds. */
    fun validade(s: Long) = URL("$base/_controle/validade?s=$s").readText()

    /** The app-update feed publishes version [codigo] (null: the newest), with a wrong SHA-256 when [hashErrado]. */
    fun app(codigo: Int?, hashErrado: Boolean = false) =
        URL("$base/_controle/app?codigo=${codigo ?: ""}" + if (hashErrado) "&hash=errado" else "").readText()
}
