package com.pelvino.app.player

import androidx.media3.common.C
import androidx.media3.common.Player
import com.pelvino.app.data.Track

/**
 * Defaults describe an empty player: no current track, empty queue, index -1.
 */
data class PlayerState(
    val current: Track? = null,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val durationMs: Long = 0,
    val queue: List<Track> = emptyList(),
    val index: Int = C.INDEX_UNSET,
    /** Índice da próxima na ordem de tocar (embaralhada também); -1 = nenhuma. */
    val nextIndex: Int = C.INDEX_UNSET,
    val shuffle: Boolean = false,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val error: String? = null,
    /** Temporizador de pause; 0 = desligado. */
    val sleepAt: Long = 0,
)
