package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

import kotlinx.coroutines.flow.map

/**
 * Abre um browseId e lista as faixas; sem faixas na página, usa a fila da playlistId.
 * Paginação pela continuation, sem repetir faixas; uma página vazia encerra.
 */
@Composable
fun YtmBrowseScreen(
    main: MainViewModel,
    browseId: String?,
    playlistId: String?,
    title: String,
    thumb: String?,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
) {
    val ytm = main.graph.ytMusic
    // Pair of title and artwork. A null thumb is stored as an empty string.
    val header = remember { mutableStateOf(title to (thumb ?: "")) }
    val subtitle = remember { mutableStateOf("") }
    val tracks = remember { mutableStateOf<List<Track>>(emptyList()) }
    val saving = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val continuation = remember { mutableStateOf<String?>(null) }
    val loadingMore = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val playing = main.playerState.collectAsState()
    val downloaded = main.downloadedIds.collectAsState()

    // Re-runs whenever the browse target changes and shows the loading state again.
    LaunchedEffect(browseId, playlistId) {
        loading.value = true
        error.value = null
        runCatching {
            val page = browseId?.let { ytm.browse(it) }
            if (page != null && page.tracks.isNotEmpty()) {
                tracks.value = page.tracks
                continuation.value = page.continuation
                // A blank page title keeps the passed title. A missing page thumb keeps the
                // current artwork.
                if (page.title.isNotBlank()) header.value = page.title to (page.thumb ?: header.value.second)
                subtitle.value = page.subtitle
            } else if (playlistId != null) {
                // Sem faixas na página (ex.: Curtidas): usa a fila da playlist.
                tracks.value = ytm.queue(playlistId)
            }
        }.onFailure { error.value = it.message ?: "Erro" }.also { loading.value = false }
    }

    // Perto do fim da lista, puxa a próxima página pela continuation.
    val listState = rememberLazyListState()
    val nearEnd by remember { derivedStateOf {
        val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        last >= listState.layoutInfo.totalItemsCount - 5
    } }
    LaunchedEffect(listState) {
        // The token is part of the key, so a page that still leaves the end in view asks for the next one.
        snapshotFlow { if (nearEnd) continuation.value else null }.map { it != null }
            .collect(YtmBrowseLoadMoreCollector<Track>(browseId, scope, continuation, loadingMore, ytm, tracks))
    }

    LazyColumn(
        state = listState,
        contentPadding = contentPadding,
        content = YtmBrowseListContent(main, onBack, header, subtitle, tracks, saving, loading, error, playing, downloaded),
    )
    // Saves whatever tracks are loaded at that moment, including appended pages. The suggested
    // name is the header title.
    if (saving.value) NameDialog("Salvar como playlist", header.value.first, { saving.value = false }) {
        main.createPlaylist(it, tracks.value)
        saving.value = false
    }
}
