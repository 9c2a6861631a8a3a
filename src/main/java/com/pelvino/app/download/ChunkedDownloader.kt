package com.pelvino.app.download

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * As requisições HTTP do download por partes ([download] em ChunkedDownload.kt): o arquivo
 * inteiro numa conexão só, ou uma parte (intervalo inclusivo) escrita no seu deslocamento.
 */
class ChunkedDownloader(private val http: OkHttpClient) {

    /** Baixa [url] inteiro em [dest]; [onBytes] recebe cada leva de bytes escrita. */
    fun single(url: String, headers: Map<String, String>, dest: File, onBytes: (Long) -> Unit) {
        http.newCall(request(url, headers).build()).execute().use { r ->
            if (!r.isSuccessful) throw IOException("HTTP ${r.code} ao baixar")
            dest.outputStream().use { out -> copy(r.body!!.byteStream()) { buf, n -> out.write(buf, 0, n); onBytes(n.toLong()) } }
        }
    }

    /**
     * Baixa os bytes [start]..[endInclusive] e os escreve em [raf] a partir de [start];
     * [retries] é o contador de novas tentativas, dividido entre as conexões. [web]: link web.
     */
    fun fetchWithRetry(
        url: String,
        headers: Map<String, String>,
        web: Boolean,
        start: Long,
        endInclusive: Long,
        retries: AtomicInteger,
        raf: RandomAccessFile,
        onBytes: (Long) -> Unit,
    ) {
        // Uma queda no meio retoma do byte em que parou.
        var pos = start
        while (true) {
            try {
                val req = request(url, headers).header("Range", "bytes=$pos-$endInclusive").build()
                http.newCall(req).execute().use { r ->
                    if (r.code != 206) throw IOException("HTTP ${r.code} na parte $pos-$endInclusive")
                    copy(r.body!!.byteStream()) { buf, n ->
                        raf.seek(pos)
                        raf.write(buf, 0, n)
                        pos += n
                        onBytes(n.toLong())
                    }
                }
                if (pos > endInclusive) return
                throw IOException("a conexão fechou antes do fim da parte $start-$endInclusive")
            } catch (e: IOException) {
                if (retries.incrementAndGet() > MAX_RETRIES) throw e
                Thread.sleep(500L)
            }
        }
    }

    private fun request(url: String, headers: Map<String, String>) =
        Request.Builder().url(url).apply { headers.forEach { (k, v) -> header(k, v) } }

    private fun copy(input: InputStream, write: (ByteArray, Int) -> Unit) = input.use {
        val buf = ByteArray(64 * 1024)
        while (true) {
            val n = it.read(buf)
            if (n < 0) break
            write(buf, n)
        }
    }

    private companion object {
        /** Novas tentativas somadas de todas as conexões de um download. */
        const val MAX_RETRIES = 8
    }
}
