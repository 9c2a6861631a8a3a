package com.pelvino.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.EmptyState
import com.pelvino.app.ui.components.Pill
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.components.TrackRow
import com.pelvino.app.ui.theme.Cores

import kotlinx.coroutines.flow.flowOf

/**
 * Tela pra somar músicas a uma playlist: busca online, favoritas, histórico,
 * baixadas, mais tocadas ou músicas do aparelho.
 */
@Composable
fun AddSongsScreen(
    main: MainViewModel,
    playlistId: Long,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    vm: SearchViewModel = viewModel(),
) {
    val library = main.graph.library
    // Playlist que recebe as músicas; o nome aparece no topo.
    val playlist by remember(playlistId) { library.playlist(playlistId) }
        .collectAsState(initial = null)
    // Starts empty, so until the playlist's ids arrive, no row is shown as already added.
    val playlistTrackIds by remember(playlistId) { library.playlistTrackIds(playlistId) }
        .collectAsState(initial = emptySet())
    val downloadedIds by main.downloadedIds.collectAsState()
    val focusManager = LocalFocusManager.current
    val deviceMusic = main.graph.deviceMusic

    // Só mostra a fonte "Músicas do aparelho" se a permissão já existe.
    val fontes = remember {
        // Remembered without a key, so the permission is checked once per entry to the screen. A
        // permission granted while the screen is open adds no tab until it is composed again.
        Fonte.entries.filter { it != Fonte.APARELHO || deviceMusic.hasPermission() }
    }
    var fonte by remember { mutableStateOf(Fonte.BUSCAR) }
    // Filtro local das listas (cada aba filtra o que já carregou, sem ir à
    // rede).
    var filtro by remember { mutableStateOf("") }
    // Marcadas pra somar de uma vez. As marcadas sobrevivem a trocar de
    // fonte ou de busca.
    val picked = remember { mutableStateListOf<Track>() }
    val query by vm.query.collectAsState()
    val submitted by vm.submitted.collectAsState()
    val results by vm.results.collectAsState()
    val suggestions by vm.suggestions.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    var typing by remember { mutableStateOf(false) }

    // Seta de voltar fecha o teclado primeiro.
    BackHandler(typing) {
        typing = false
        focusManager.clearFocus()
    }

    // Cada fonte vira uma lista de faixas.
    val sourceFlow =
        remember(fonte) {
            when (fonte) {
                Fonte.FAVORITAS -> library.favorites
                Fonte.HISTORICO -> library.history()
                Fonte.BAIXADAS -> main.graph.downloads.offlineTracks
                Fonte.TOP -> library.mostPlayed(100)
                // A busca online e as músicas do aparelho têm listas próprias.
                else -> flowOf(emptyList())
            }
        }
    val sourceTracks by sourceFlow.collectAsState(initial = emptyList())
    var deviceTracks by remember { mutableStateOf<List<Track>>(emptyList()) }
    // Ler as músicas do aparelho é consulta de disco, não pertence à
    // composição: roda uma vez, ao abrir a aba do aparelho.
    LaunchedEffect(fonte) {
        // An empty device library is indistinguishable from "not loaded yet", so it is reloaded
        // each time the tab is reopened.
        if (fonte == Fonte.APARELHO && deviceTracks.isEmpty()) {
            deviceTracks = deviceMusic.load()
        }
    }

    // Na aba BUSCAR a caixa de texto busca online; nas outras, filtra a lista.
    val buscando = fonte == Fonte.BUSCAR

    // BUSCAR é a única que ignora o filtro: lá a caixa de cima serve pra
    // buscar online.
    val visibleTracks =
        remember(fonte, results, sourceTracks, deviceTracks, filtro) {
            // Only song results are kept. Other result kinds never appear on this screen.
            if (fonte == Fonte.BUSCAR) {
                results.filterIsInstance<ResultItem.Song>().map { it.track }
            } else {
                val base = if (fonte == Fonte.APARELHO) deviceTracks else sourceTracks
                // Trimmed and lowercased on both sides, so "  ana " matches a title "Banana".
                val q = filtro.trim().lowercase()
                if (q.isEmpty()) {
                    base
                } else {
                    base.filter {
                        it.title.lowercase().contains(q) ||
                            it.artist.lowercase().contains(q)
                    }
                }
            }
        }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Voltar")
                }
                Column(Modifier.weight(1f)) {
                    Text("Adicionar músicas", maxLines = 1, style = MaterialTheme.typography.titleLarge)
                    Text(
                        playlist?.name.orEmpty(),
                        color = Cores.textoFraco,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (picked.isNotEmpty()) {
                    // Clears only the picks. The query, filter and current tab stay as they are.
                    TextButton(onClick = { picked.clear() }) {
                        Text("Limpar")
                    }
                }
            }

            // Uma caixa só pros dois jeitos de achar música: na aba BUSCAR ela
            // mira a busca online, nas outras filtra o que a aba mostra (nome
            // ou artista).
            OutlinedTextField(
                value = if (buscando) query else filtro,
                onValueChange = {
                    if (buscando) {
                        typing = true
                        vm.onQueryChange(it)
                    } else {
                        filtro = it
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = {
                    Text(if (buscando) "Música ou artista" else "Filtrar por nome ou artista", maxLines = 1)
                },
                leadingIcon = {
                    Icon(Icons.Rounded.Search, contentDescription = null)
                },
                trailingIcon = {
                    if (if (buscando) query.isNotEmpty() else filtro.isNotEmpty()) {
                        IconButton(onClick = {
                            if (buscando) {
                                vm.clear()
                                // After clearing, typing stays on, so suggestions replace the old
                                // results again.
                                typing = true // volta pras sugestões
                            } else {
                                filtro = ""
                            }
                        }) {
                            Icon(Icons.Rounded.Close, contentDescription = "Limpar")
                        }
                    }
                },
                keyboardOptions =
                    KeyboardOptions(
                        imeAction = if (buscando) ImeAction.Search else ImeAction.Done,
                    ),
                keyboardActions =
                    KeyboardActions(
                        onDone = { focusManager.clearFocus() },
                        onSearch = {
                            typing = false
                            focusManager.clearFocus()
                            vm.submit()
                        },
                    ),
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors =
                    OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Cores.acento,
                        unfocusedBorderColor = Cores.borda,
                        cursorColor = Cores.acento,
                    ),
            )

            // Rolagem horizontal com as fontes, pra caberem em tela estreita.
            Row(
                Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (f in fontes) {
                    Pill(f.label, f == fonte) {
                        fonte = f
                        // Switching tabs ends typing, so the suggestion list never covers another
                        // tab's list.
                        typing = false
                        focusManager.clearFocus()
                    }
                }
            }

            val listState = rememberLazyListState()

            // Perto do fim da lista, na busca, pede a próxima página.
            val nearEnd by remember {
                derivedStateOf {
                    // With nothing laid out, last falls back to 0. An empty list then counts as
                    // near the end, since 0 >= 0 - 5. With 30 items, it becomes true once index 25
                    // is visible.
                    val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    last >= listState.layoutInfo.totalItemsCount - 5
                }
            }
            // The row count is part of the key, so loadMore runs once per crossing into the last
            // five rows and again when a page lands that still leaves the end in view.
            LaunchedEffect(listState) {
                snapshotFlow { nearEnd to listState.layoutInfo.totalItemsCount }
                    .collect { (isNearEnd, _) ->
                        if (isNearEnd && fonte == Fonte.BUSCAR) {
                            vm.loadMore()
                        }
                    }
            }
            // Trocou de aba: a posição antiga não faz sentido, volta pro topo.
            LaunchedEffect(fonte) { listState.scrollToItem(0) }

            // Espaço reservado embaixo pro botão "Adicionar" fixo não tapar a
            // última linha. Só entra quando ele aparece de fato.
            val listBottomPadding =
                contentPadding.calculateBottomPadding() +
                    if (picked.isNotEmpty()) 76.dp else 0.dp

            // A aba BUSCAR tem etapas: digitando, sugestões; buscando, um
            // spinner; com erro, o aviso; sem busca feita, o pedido pra
            // buscar. Depois vem a lista, ou o aviso de lista vazia.
            when {
                // Order matters: suggestions win only while typing, the spinner hides any stale
                // error, and the "search first" prompt shows before the list, while nothing has
                // been submitted.
                buscando && typing && suggestions.isNotEmpty() ->
                    LazyColumn(contentPadding = PaddingValues(bottom = listBottomPadding)) {
                        items(suggestions) { sug ->
                            Text(
                                sug,
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        typing = false
                                        focusManager.clearFocus()
                                        // Puts the suggestion into the box first, then passes it
                                        // to submit explicitly rather than relying on the query
                                        // state.
                                        vm.onQueryChange(sug)
                                        vm.submit(sug)
                                    }.padding(horizontal = 16.dp, vertical = 12.dp),
                            )
                        }
                    }
                buscando && loading ->
                    Box(
                        Modifier.fillMaxWidth().padding(48.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = Cores.acento)
                    }
                buscando && error != null ->
                    EmptyState(
                        "Sem conexão com o YouTube",
                        error!!,
                    )
                buscando && submitted.isEmpty() ->
                    EmptyState(
                        "Busque e vá marcando",
                        "Toque nas músicas pra marcar várias. Dá pra buscar outra coisa ou trocar de aba que as marcadas continuam.",
                    )
                visibleTracks.isNotEmpty() ->
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(bottom = listBottomPadding),
                    ) {
                        // Ids must be unique within visibleTracks, since the lazy list rejects
                        // repeated keys.
                        items(visibleTracks, key = { it.id }) { track ->
                            TrackRow(
                                track = track,
                                selected = track in picked || track.id in playlistTrackIds,
                                addAllowed = track.id !in playlistTrackIds,
                                downloaded = track.id in downloadedIds,
                                onPlay = null, // aqui o toque seleciona, não toca
                                onAdd = { toggle(main, picked, playlistTrackIds, track) },
                            )
                        }
                    }
                else ->
                    EmptyState(
                        if (filtro.isNotBlank() && !buscando) "Nada com \"$filtro\"" else "Nada aqui",
                        if (buscando) "Tente outro nome." else "Essa lista está vazia.",
                    )
            }
        }

        // Botão fixo com o total marcado: aparece assim que alguma coisa for
        // marcada e fica visível em qualquer aba.
        if (picked.isNotEmpty()) {
            Button(
                onClick = { confirm(main, playlistId, picked, onBack) },
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = contentPadding.calculateBottomPadding())
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .fillMaxWidth()
                        .height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = Cores.acento,
                        contentColor = Color.White,
                    ),
            ) {
                Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, null)
                Spacer(Modifier.width(8.dp))
                TextoLinha(
                    text = if (picked.size == 1) "Adicionar 1 música" else "Adicionar ${picked.size} músicas",
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/** Marca ou desmarca uma música, sem readicionar o que já está na playlist. */
internal fun toggle(
    model: MainViewModel,
    list: SnapshotStateList<Track>,
    ids: Set<String>,
    track: Track,
) {
    // Tracks already in the playlist never enter the picks. Tapping one only shows a toast.
    if (track.id in ids) {
        model.toast("Essa já está na playlist")
        return
    }
    // Matches by id, so a second Track object with the same id toggles the existing pick off
    // instead of adding a duplicate.
    val i = list.indexOfFirst { it.id == track.id }
    if (i >= 0) list.removeAt(i) else list.add(track)
}

private fun confirm(
    model: MainViewModel,
    playlistId: Long,
    list: SnapshotStateList<Track>,
    onBack: () -> Unit,
) {
    // toList copies the picks before the clear below, so the tracks handed over survive the clear.
    model.addTracksToPlaylist(playlistId, list.toList())
    // Cleared before leaving, so the picks do not linger in this composition's state.
    list.clear()
    onBack()
}
