package com.pelvino.app.player

import android.content.Context
import android.media.audiofx.Equalizer
import androidx.media3.common.C
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Liga os efeitos de áudio (equalizador) à sessão de áudio do player. Os níveis escolhidos
 * ficam guardados aqui e voltam quando a sessão muda. Níveis em milibels.
 */
class AudioEffects(private val context: Context) {
    private var equalizer: Equalizer? = null
    private val levels = mutableMapOf<Int, Int>()

    private val _enabled = MutableStateFlow(false)
    val enabled: StateFlow<Boolean> = _enabled

    /** Prende o equalizador à sessão [audioSessionId]; 0 = sem sessão. */
    fun attach(audioSessionId: Int) {
        release()
        if (audioSessionId == C.AUDIO_SESSION_ID_UNSET) return
        // Um aparelho sem equalizador fica só sem o efeito.
        equalizer = runCatching { Equalizer(0, audioSessionId) }.getOrNull()?.also { eq ->
            levels.forEach { (band, level) -> eq.setBandLevel(band.toShort(), level.toShort()) }
            eq.enabled = _enabled.value
        }
    }

    fun release() {
        equalizer?.release()
        equalizer = null
    }

    /** Quantas bandas; 0 sem equalizador. */
    val bandCount: Int get() = equalizer?.numberOfBands?.toInt() ?: 0

    /** Faixa de nível aceita por banda. */
    val levelRange: IntRange
        get() = equalizer?.bandLevelRange?.let { it[0].toInt()..it[1].toInt() } ?: 0..0

    /** Frequência central da banda, em Hz. */
    fun centerFreqHz(band: Int): Int = (equalizer?.getCenterFreq(band.toShort()) ?: 0) / 1000

    fun bandLevel(band: Int): Int = levels[band] ?: equalizer?.getBandLevel(band.toShort())?.toInt() ?: 0

    fun setBandLevel(band: Int, level: Int) {
        levels[band] = level
        equalizer?.setBandLevel(band.toShort(), level.toShort())
    }

    fun setEnabled(on: Boolean) {
        _enabled.value = on
        equalizer?.enabled = on
    }
}
