package com.pelvino.app.download

import com.pelvino.app.data.YouTube
import com.pelvino.app.engine.FFmpegRunner
import okhttp3.OkHttpClient

/**
 * Motor "direto" de download do YouTube: pega os streams pelo NewPipe, baixa por partes
 * ([ChunkedDownloader]) e converte ou junta com o ffmpeg.
 */
class NativeYouTubeDownloader(
    private val youtube: YouTube,
    private val http: OkHttpClient,
    private val ffmpeg: FFmpegRunner,
) {
    private val chunks = ChunkedDownloader(http)
}
