/*
 * Shows one pill per audio format key, marks the key equal to opts.audioFormat, and copies a
 * tapped key into opts.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.components.Pill

class DownloadSheetFormatPills(
    private val opts: MutableState<DownloadOptions>
) {
    @Composable
    operator fun invoke() {
        for ((fmt, lbl) in listOf(
            "mp3" to "MP3",
            "m4a" to "M4A",
            "opus" to "OPUS",
            "original" to "Original"
        )) {
            // The lowercase key is stored, while the capitalised text is only the label, and each
            // hint comes from formatHint for that key.
            Pill(lbl, opts.value.audioFormat == fmt, { opts.value = opts.value.copy(audioFormat = fmt) }, hint = formatHint(fmt))
        }
    }
}
