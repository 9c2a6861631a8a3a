/*
 * Wraps the download sheet's captured values in a no-argument function object, so the sheet's
 * button can call onDownloadClick without building a new lambda.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Track
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.DownloadRequest
import com.pelvino.app.ui.MainViewModel

/**
 * Forwards to [onDownloadClick] with the values captured from the download sheet.
 */
class DownloadSheetActionLambda(
    val track: Track,
    val request: DownloadRequest,
    val model: MainViewModel,
    val onDismiss: () -> Unit,
    val opts: MutableState<DownloadOptions>,
    val mixTrack: MutableState<Track?>,
    val totalBytes: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        // The MutableState holders themselves are passed, not their values, so onDownloadClick
        // reads whatever they hold when invoke runs.
        onDownloadClick(track, request, model, onDismiss, opts, mixTrack, totalBytes)
    }
}
