package com.pelvino.app.data

/**
 * Track details with its video qualities, best audio size and bitrate, and related tracks.
 */
data class Details(
    val track: Track,
    val videoQualities: List<VideoQuality>,
    val bestAudioBytes: Long,
    val bestAudioKbps: Int,
    val related: List<Track>,
)
