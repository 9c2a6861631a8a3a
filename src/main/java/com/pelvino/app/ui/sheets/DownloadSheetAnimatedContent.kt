/*
 * Draws a row of two equal-width TimeField inputs for the start and end of the download range held
 * in the shared opts state. Each edit writes a new DownloadOptions back through withRange, so
 * every composable reading opts recomposes with the new range.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.download.DownloadOptions

class DownloadSheetAnimatedContent(
    private val opts: MutableState<DownloadOptions>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f on both fields splits the row's width evenly after the 20 dp side padding
            // and the 10 dp gap.
            TimeField("Início", opts.value.rangeStart, Modifier.weight(1f)) {
                // Assigning a new value to opts.value, rather than changing the old object, is
                // what Compose observes. Only start is named here, and end is named only in the
                // second field.
                opts.value = opts.value.withRange(start = it)
            }
            TimeField("Fim", opts.value.rangeEnd, Modifier.weight(1f)) {
                opts.value = opts.value.withRange(end = it)
            }
        }
    }
}
