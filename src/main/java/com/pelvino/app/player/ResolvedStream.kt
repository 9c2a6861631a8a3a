package com.pelvino.app.player

/**
 * contentLength 0 means unknown; expiresAt is epoch milliseconds, compared against the resolver
 * cache.
 */
data class ResolvedStream(
    val url: String,
    val headers: Map<String, String>,
    val contentLength: Long,
    val webClient: Boolean,
    val viaYtDlp: Boolean,
    /** yt-dlp devolveu vídeo + áudio num mesmo arquivo. */
    val muxed: Boolean = false,
    val expiresAt: Long,
)
