package com.pelvino.app.data

/**
 * Lyric line with its time in milliseconds.
 */
data class LyricLine(val timeMs: Long, val text: String)
