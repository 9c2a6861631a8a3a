package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.EmptyState

/** Página de um mix: cabeçalho com tocar/salvar e as faixas, que tocam o mix a partir da tocada. */
@Composable
fun MixScreen(main: MainViewModel, key: String, pad: PaddingValues, onBack: () -> Unit) {
    val mixes by main.graph.mixes.mixes.collectAsState()
    val mix = remember(mixes, key) { main.graph.mixes.get(key) }
    val tracks = mix?.tracks.orEmpty()
    val playing = main.playerState.collectAsState()
    val downloaded = main.downloadedIds.collectAsState()
    val saving = remember { mutableStateOf(false) }

    LazyColumn(contentPadding = pad) {
        item { MixScreenHeaderItem(mix, tracks, main, onBack, saving)(this) }
        if (tracks.isEmpty()) item { EmptyState("Nada aqui", "Esse mix está vazio.") }
        // The index prefix keeps a repeated track id from colliding.
        items(
            tracks.size,
            key = MixItemKeyFunction({ i, t -> "$i-${t.id}" }, tracks),
            contentType = MixItemContentTypeFunction(tracks),
        ) { i -> MixItemContent(tracks, main, tracks, playing, downloaded)(this, i) }
    }
    // Salva as faixas do mix com o título dele como nome sugerido.
    if (saving.value) NameDialog("Salvar como playlist", mix?.title ?: "Mix", { saving.value = false }) {
        main.createPlaylist(it, tracks)
        saving.value = false
    }
}
