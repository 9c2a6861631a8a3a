package com.pelvino.app.download

import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Download por partes de 1 MiB em 4 conexões paralelas (HTTP Range).
 * Cada worker pega a próxima parte livre até cobrir todo o arquivo.
 * Sem tamanho conhecido, usa o download único.
 */
@Suppress("LongParameterList")
internal suspend fun download(
    length: Long,
    downloader: ChunkedDownloader,
    url: String,
    headers: Map<String, String>,
    dest: File,
    onBytes: (Long) -> Unit,
    web: Boolean
) {
    // Zero or negative length means the size is unknown, so parts cannot be planned.
    if (length <= 0) {
        downloader.single(url, headers, dest, onBytes)
        return
    }
    // Aloca o arquivo no tamanho conhecido para que os segmentos possam escrever
    // nos seus deslocamentos em paralelo (file descriptors independentes).
    RandomAccessFile(dest, "rw").use { it.setLength(length) }

    // Claims are atomic, so no part is fetched twice; for 2.5 MiB, parts start at 0, 1 MiB and 2
    // MiB.
    val cursor = AtomicLong(0L)   // início da próxima parte, em bytes
    val retrycount = AtomicInteger(0)
    coroutineScope {
        val workers = (1..4).map {
            async(Dispatchers.IO) {
                RandomAccessFile(dest, "rw").use { raf ->
                    while (true) {
                        ensureActive()
                        // Partes de 1 MiB
                        val start = cursor.getAndAdd(1_048_576L)
                        if (start >= length) break
                        // End is inclusive; the last part is cut at length - 1.
                        val end = minOf(start + 1_048_576L, length) - 1L
                        downloader.fetchWithRetry(url, headers, web, start, end, retrycount, raf, onBytes)
                    }
                }
            }
        }
        // If any worker fails, coroutineScope cancels the rest and rethrows.
        workers.awaitAll()
    }
}
