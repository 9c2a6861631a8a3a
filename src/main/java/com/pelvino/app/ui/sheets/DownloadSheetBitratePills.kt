/*
 * Draws one pill for each audio bitrate from 128 to 320 kbps, highlights the rate equal to
 * opts.audioKbps, and stores a tapped rate back into opts.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Track
import com.pelvino.app.data.formatBytes
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.components.Pill

class DownloadSheetBitratePills(
    private val durationSec: Long,
    private val opts: MutableState<DownloadOptions>,
    private val single: Track?
) {
    @Composable
    operator fun invoke() {
        for (kbps in listOf(128, 192, 256, 320)) {
            val hint: String
            // Size estimate: 320 kbps gives 320 × 1000 / 8 = 40,000 bytes per second, so 180 s
            // gives 7,200,000 bytes before formatBytes.
            if (durationSec > 0L) {
                val bytesPerSecond = kbps * 1000L / 8
                hint = formatBytes(bytesPerSecond * durationSec)
            } else {
                hint = "kbps"
            }
            // The hint is shown only when single is set; otherwise it is null.
            Pill("$kbps kbps", opts.value.audioKbps == kbps, { opts.value = opts.value.copy(audioKbps = kbps) }, hint = if (single != null) hint else null)
        }
    }
}
