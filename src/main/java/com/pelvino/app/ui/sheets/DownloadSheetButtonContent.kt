/*
 * Fills the download button's row with a decorative icon, an 8 dp gap, and a label built from the
 * request's track count and the current option label.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.DownloadRequest
import com.pelvino.app.ui.components.TextoLinha

class DownloadSheetButtonContent(
    private val request: DownloadRequest,
    private val opts: MutableState<DownloadOptions>
) {
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        Icon(
            imageVector = Icons.Rounded.Download,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Three tracks give "Baixar 3 · " plus the label, and one track gives "Baixar · " plus the
        // label. Because opts.value is read here, the text follows every option change.
        TextoLinha(
            text = "Baixar" + (if (request.tracks.size > 1) " ${request.tracks.size} · " else " · ") + opts.value.label,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
