/*
 * Loads the next page of browse results each time the collected flow emits true, as long as a
 * continuation token and a browse id exist and no load is running. The loading flag is set before
 * the launch and cleared afterwards in either case, which blocks overlapping fetches.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pelvino.app.data.Track
import com.pelvino.app.data.YtMusic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

internal class YtmBrowseLoadMoreCollector<T>(
    private val browseId: String?,
    private val scope: CoroutineScope,
    private val continuationState: MutableState<String?>,
    private val loadingMoreState: MutableState<Boolean>,
    private val ytm: YtMusic,
    private val tracksState: MutableState<List<Track>>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        continuationState.value?.takeIf { value && !loadingMoreState.value }?.let { token ->
            browseId?.let { id ->
                loadingMoreState.value = true
                scope.launch {
                    // A failure gives null and leaves the tracks and the token unchanged, so a
                    // later true emission retries.
                    val page = runCatching { ytm.browse(id, token) }.getOrNull()
                    if (page != null) {
                        tracksState.value =
                            tracksState.value + page.tracks.filter { incoming -> tracksState.value.none { it.id == incoming.id } }
                        // An empty page clears the token, which stops further loads.
                        continuationState.value = page.continuation.takeIf { page.tracks.isNotEmpty() }
                    }
                    loadingMoreState.value = false
                }
            }
        }
    }
}
