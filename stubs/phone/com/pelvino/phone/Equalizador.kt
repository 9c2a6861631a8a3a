package com.pelvino.phone

import android.media.audiofx.Equalizer
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/**
 * Stand-in for the device's equalizer effect: five bands (60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz centres),
 * levels from -15 dB to +15 dB, every band at 0 until set. Robolectric's own shadow answers only the band and
 * preset counts and 4 zero bytes for the rest, so reading a band's level (2 bytes) fails. What the app sets is
 * kept by Robolectric's audio-effect shadow and read back from there; this answers what was never set, as the
 * effect's engine does: the number of bands, the level range, a band's level and its centre frequency (in
 * millihertz). Listed in robolectric.properties.
 */
@Implements(Equalizer::class)
class Equalizador : ShadowEqualizer() {
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        // The parameter as the framework packs it: its id, then the band for the per-band ones, in native order.
        val p = parameter.duplicate().order(ByteOrder.nativeOrder())
        val banda = if (p.limit() >= 8) p.getInt(4) else -1
        val resposta = when (p.getInt(0)) {
            Equalizer.PARAM_NUM_BANDS -> valor(2) { putShort(CENTROS_MHZ.size.toShort()) }
            Equalizer.PARAM_LEVEL_RANGE -> valor(4) { putShort(MIN_MB); putShort(MAX_MB) }
            Equalizer.PARAM_BAND_LEVEL -> if (banda in CENTROS_MHZ.indices) valor(2) { putShort(0) } else null
            Equalizer.PARAM_CENTER_FREQ -> CENTROS_MHZ.getOrNull(banda)?.let { c -> valor(4) { putInt(c) } }
            else -> null
        }
        return if (resposta != null) Optional.of(resposta) else super.getDefaultParameter(parameter)
    }

    /** An answer of [bytes] bytes in native order, read from position 0. */
    private fun valor(bytes: Int, escrever: ByteBuffer.() -> Unit): ByteBuffer =
        ByteBuffer.allocate(bytes).order(ByteOrder.nativeOrder()).apply(escrever).apply { flip() }

    companion object {
        /** Each band's centre frequency, in millihertz. */
        private val CENTROS_MHZ = intArrayOf(60_000, 230_000, 910_000, 3_600_000, 14_000_000)
        private const val MIN_MB: Short = -1500
        private const val MAX_MB: Short = 1500
    }
}
