/*
 * Lets the user pick the video container, MP4 or MKV, by writing the choice into the shared
 * download options.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.components.Pill

@Composable
internal fun DownloadSheetFormatos(opts: MutableState<DownloadOptions>) {
    // Each choice assigns a copy of DownloadOptions with only videoContainer changed, so the
    // MutableState receives a new value.
    Pill("MP4", opts.value.videoContainer == "mp4",
        { opts.value = opts.value.copy(videoContainer = "mp4") }, hint = "toca em tudo")
    Pill("MKV", opts.value.videoContainer == "mkv",
        { opts.value = opts.value.copy(videoContainer = "mkv") }, hint = "máxima qualidade")
}
