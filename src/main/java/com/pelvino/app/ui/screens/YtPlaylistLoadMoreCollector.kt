/*
 * Loads further playlist pages when a boolean flow emits true, appending them to the shown tracks.
 * The next-page token, loading flag and track list are shared state. A null token means no more
 * pages. Setting the loading flag before launching keeps repeated true emissions from starting
 * overlapping fetches.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.schabi.newpipe.extractor.Page

internal class YtPlaylistLoadMoreCollector(
    private val scope: CoroutineScope,
    private val next: MutableState<Page?>,
    private val loadingMore: MutableState<Boolean>,
    private val main: MainViewModel,
    private val ref: PlaylistRef,
    private val header: MutableState<PlaylistRef>,
    private val tracks: MutableState<List<Track>>
) : FlowCollector<Boolean> {
    public override suspend fun emit(value: Boolean) {
        val page: Page? = next.value
        if (value && page != null && !loadingMore.value) {
            loadingMore.value = true
            scope.launch {
                // Fetch the next page; on failure the current list is kept as is.
                runCatching {
                    main.graph.youtube.playlist(ref.url, page, header.value)
                }.onSuccess { result ->
                    tracks.value = tracks.value + result.tracks
                    next.value = result.next
                }
                // This reset runs after both success and failure, so a failed page can be retried
                // on the next true emission.
                loadingMore.value = false
            }
        }
    }
}
