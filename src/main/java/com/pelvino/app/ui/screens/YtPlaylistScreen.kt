/*
 * Loads a YouTube playlist or album one page at a time and shows it in a lazy list. An effect
 * keyed on ref fetches the first page and fills header, tracks and next. A second effect watches
 * the scroll position and sends near-end signals to YtPlaylistLoadMoreCollector, which shares
 * next, loadingMore, header and tracks with this screen. All per-playlist state is remembered with
 * ref as its key, so a different ref starts from fresh state.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.EmptyState
import com.pelvino.app.ui.theme.Cores

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.map

import org.schabi.newpipe.extractor.Page

/** Playlist ou álbum do YouTube: cabeçalho, faixas e a próxima página perto do fim da lista. */
@Composable
fun YtPlaylistScreen(main: MainViewModel, ref: PlaylistRef, pad: PaddingValues, onBack: () -> Unit) {
    // Starts as the ref that was passed in and is replaced by page.ref once the first page loads.
    val header = remember(ref) { mutableStateOf(ref) }
    val tracks = remember(ref) { mutableStateOf<List<Track>>(emptyList()) }
    val next = remember(ref) { mutableStateOf<Page?>(null) }
    val loadingMore = remember(ref) { mutableStateOf(false) }
    var loading by remember(ref) { mutableStateOf(true) }
    var error by remember(ref) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val playing = main.playerState.collectAsState()
    val downloaded = main.downloadedIds.collectAsState()

    // Primeira página; o cabeçalho passa a ser o que a playlist diz de si.
    LaunchedEffect(ref) {
        loading = true
        error = null
        // A null page argument asks for the first page.
        runCatching { main.graph.youtube.playlist(ref.url, null, ref) }
            .onSuccess { page ->
                header.value = page.ref
                tracks.value = page.tracks
                next.value = page.next
            }
            .onFailure {
                // Cancellation is rethrown so a new ref or leaving the screen stops the effect;
                // runCatching would otherwise turn it into the error message.
                if (it is CancellationException) throw it
                error = "Não deu pra abrir a playlist. Confira a internet e tente de novo."
            }
        // Reached after success or an ordinary failure, but not after cancellation, which is
        // rethrown above.
        loading = false
    }

    // Perto do fim da lista, pede a próxima página (uma busca por vez).
    val listState = rememberLazyListState()
    val nearEnd by remember {
        derivedStateOf {
            // With no visible items, last is 0, and 0 >= total - 5 holds for any total up to 5.
            // With 30 rows and row 25 the last one visible, 25 >= 25 is true.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 5
        }
    }
    LaunchedEffect(listState) {
        // The row count is part of the key, so a page that still leaves the end in view asks for the next one.
        snapshotFlow { nearEnd to listState.layoutInfo.totalItemsCount }.map { it.first }
            .collect(YtPlaylistLoadMoreCollector(scope, next, loadingMore, main, ref, header, tracks))
    }

    LazyColumn(state = listState, contentPadding = pad) {
        item { YtPlaylistHeaderItem(main, onBack, header, tracks)(this) }
        val items = tracks.value
        when {
            // At most one status row is shown, and the track items below are added in every case.
            loading -> item {
                Box(Modifier.fillMaxWidth().padding(48.dp), Alignment.Center) {
                    CircularProgressIndicator(color = Cores.acento)
                }
            }
            // error is a delegated var, so it cannot be smart-cast, and !! reads it after the null
            // check.
            error != null -> item { EmptyState("Não abriu", error!!) }
            items.isEmpty() -> item { EmptyState("Nada aqui", "Essa playlist está vazia.") }
        }
        // The index prefix keeps a repeated track id from colliding.
        items(
            items.size,
            key = YtPlaylistItemKey({ i, t -> "$i-${t.id}" }, items),
            contentType = YtPlaylistItemContentType(items),
        ) { i -> YtPlaylistTrackItem(items, main, playing, downloaded, tracks)(this, i) }
    }
}
