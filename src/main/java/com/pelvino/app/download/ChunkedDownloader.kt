package com.pelvino.app.download

import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient

/**
 * As requisições HTTP do download por partes ([download] em ChunkedDownload.kt): o arquivo
 * inteiro numa conexão só, ou uma parte (intervalo inclusivo) escrita no seu deslocamento.
 */
class ChunkedDownloader(private val http: OkHttpClient) {

    /** Baixa [url] inteiro em [dest]; [onBytes] recebe cada leva de bytes escrita. */
    fun single(url: String, headers: Map<String, String>, dest: File, onBytes: (Long) -> Unit) {
        TODO("Downloads: options sheet, queue, native and yt-dlp engines, notifications, Downloads screen, offline")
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
        TODO("Downloads: options sheet, queue, native and yt-dlp engines, notifications, Downloads screen, offline")
    }
}
