/*
 * Renders the download at position index as a track row stacked above its download status, using a
 * copy of the track whose localUri is the download's fileUri.
 */
package com.pelvino.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelvino.app.data.db.DownloadEntity
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TrackRow

@Composable
fun LazyItemScope.DownloadItem(
    index: Int,
    items: List<DownloadEntity>,
    context: Context,
    main: MainViewModel,
) = items[index].let { d ->
    Column {
        // The row and the open action both get the copy carrying fileUri.
        TrackRow(d.track.copy(localUri = d.fileUri), downloadEntityAction(d, context), trackOpenAction(main, d.track.copy(localUri = d.fileUri)))
        DownloadStatus(d, main)
    }
}
