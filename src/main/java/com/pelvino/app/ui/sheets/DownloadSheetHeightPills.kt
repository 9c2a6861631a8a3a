/*
 * Offers video height choices: a fixed "Melhor" pill, then one pill per height and estimated-size
 * pair, in the order of heights.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.data.formatBytes
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.components.Pill

class DownloadSheetHeightPills(
    private val opts: MutableState<DownloadOptions>,
    private val heights: List<Pair<Int, Long>>
) {
    @Composable
    operator fun invoke() {
        // "Melhor" is stored as videoHeight 0, so it stays selected only while no listed height is
        // chosen.
        Pill("Melhor", opts.value.videoHeight == 0, { opts.value = opts.value.copy(videoHeight = 0) })
        for ((h, est) in heights) {
            // takeIf turns an empty formatted size into null, so that pill shows no hint.
            Pill(heightLabel(h), opts.value.videoHeight == h, { opts.value = opts.value.copy(videoHeight = h) }, hint = formatBytes(est).takeIf { it.length > 0 })
        }
    }
}
