/*
 * Runs the search screen by collecting the query, submitted term, filter, results, suggestions,
 * loading and error flows of a SearchViewModel, plus player state and downloaded ids from
 * MainViewModel. Typing updates the query and opens a suggestion dropdown, which replaces the
 * filter pills and result list while it is open. Pressing search on the keyboard sends text
 * starting with "http" to main.handleSharedText and submits anything else to the view model. Song
 * rows can be long-pressed into a local selection list. While that list is non-empty it drives a
 * bottom SelectionBar, whose actions hand the selection to MainViewModel and then empty it.
 */
package com.pelvino.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.NorthWest
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.SearchFilter
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.EmptyState
import com.pelvino.app.ui.components.Pill
import com.pelvino.app.ui.components.SelectionAction
import com.pelvino.app.ui.components.SelectionBar
import com.pelvino.app.ui.components.SongRow
import com.pelvino.app.ui.theme.Cores

/** Busca: dropdown de sugestões, filtros, seleção múltipla e download. */
@Composable
fun SearchScreen(
    main: MainViewModel,
    initialQuery: String?,
    contentPadding: PaddingValues,
    openPlaylist: (PlaylistRef) -> Unit,
    vm: SearchViewModel = viewModel()
) {
    // Each collectAsState turns a flow into Compose state, so any new value from either view model
    // recomposes the parts of the screen that read it.
    val query by vm.query.collectAsState()
    val submitted by vm.submitted.collectAsState()
    val filter by vm.filter.collectAsState()
    val results by vm.results.collectAsState()
    val suggestions by vm.suggestions.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val playerState by main.playerState.collectAsState()
    val downloadedIds by main.downloadedIds.collectAsState()

    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // focused is never read from real focus events. It becomes true on typing or clearing and
    // false on search or on picking a suggestion, so the dropdown only appears after the user has
    // edited the text.
    var focused by remember { mutableStateOf(false) }
    // Resultados das músicas podem entrar no modo multisseleção (adicionar à fila/playlist…)
    val selected = remember { mutableStateListOf<Track>() }
    // The handler is enabled only while something is selected, so a back press first clears the
    // selection and otherwise falls through to normal navigation.
    BackHandler(enabled = selected.isNotEmpty()) { selected.clear() }

    // Um termo vindo de fora já submete a busca; sem busca feita, o campo recebe o foco.
    LaunchedEffect(initialQuery) {
        // The effect is keyed on initialQuery, so it runs again only when that value changes.
        // requestFocus is wrapped in runCatching because it throws if the FocusRequester is not
        // yet attached to the field.
        if (!initialQuery.isNullOrBlank()) vm.submit(initialQuery)
        else if (submitted.isEmpty()) runCatching { focusRequester.requestFocus() }
    }

    // Suggestions need both the focused flag and a non-empty list. An empty suggestion list
    // therefore shows filters and results even while typing.
    val showDropdown = focused && suggestions.isNotEmpty()

    Box(Modifier.fillMaxSize()) {
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // Caixa de busca
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
                .fillMaxWidth().height(50.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Cores.superficie2)
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Rounded.Search, null, tint = Cores.textoFraco)
            Spacer(Modifier.width(10.dp))
            // The placeholder text and the field share a Box, so the hint is drawn underneath the
            // field and disappears as soon as the query has any character.
            Box(Modifier.weight(1f)) {
                if (query.isEmpty())
                    Text("Música, artista, álbum ou link", color = Cores.textoApagado,
                        style = MaterialTheme.typography.bodyLarge)
                // On the search action, focus is cleared before dispatching. A link is handed to
                // handleSharedText, and if that calls back with a url, a PlaylistRef built from it
                // (title "Playlist", count 0) is opened.
                BasicTextField(
                    value = query,
                    onValueChange = { focused = true; vm.onQueryChange(it) },
                    singleLine = true,
                    textStyle = TextStyle(color = Cores.texto, fontSize = 16.sp),
                    cursorBrush = SolidColor(Cores.acento),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        focused = false
                        focusManager.clearFocus()
                        if (query.startsWith("http")) main.handleSharedText(query) { url ->
                            openPlaylist(PlaylistRef(url, "Playlist", "", null, 0L))
                        }
                        else vm.submit()
                    }),
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester)
                )
            }
            if (query.isNotEmpty()) {
                // Clearing resets the view model's query and puts focus and the focused flag back,
                // so the user can type again at once.
                IconButton(onClick = { vm.clear(); focused = true
                    runCatching { focusRequester.requestFocus() } }) {
                    Icon(Icons.Rounded.Close, "Limpar", tint = Cores.textoFraco)
                }
            }
        }

        if (showDropdown) {
            // Dropdown de sugestões (some ao apertar a lupa do teclado)
            LazyColumn(
                contentPadding = contentPadding
            ) {
                items(suggestions) { s ->
                    Row(Modifier.fillMaxWidth()
                        .clickable {
                            focused = false
                            focusManager.clearFocus()
                            // The chosen text is passed straight to submit instead of relying on
                            // the query flow having already caught up with onQueryChange.
                            vm.onQueryChange(s); vm.submit(s)
                        }
                        .padding(horizontal = 22.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.Search, null, tint = Cores.textoApagado)
                        Spacer(Modifier.width(16.dp))
                        Text(s, color = Cores.texto, style = MaterialTheme.typography.bodyLarge,
                            maxLines = 1, modifier = Modifier.weight(1f))
                        Icon(Icons.Rounded.NorthWest, null, tint = Cores.textoApagado,
                            modifier = Modifier.size(18.dp))
                    }
                }
            }
        } else {
            // Filtros
            Row(
                Modifier.horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One Pill is drawn per SearchFilter entry, and only the entry equal to the
                // current filter is highlighted.
                SearchFilter.entries.forEach { f ->
                    Pill(f.label, f == filter) { vm.setFilter(f) }
                }
            }

            // This state is remembered inside the non-dropdown branch. Opening the dropdown
            // removes it from composition, so the list scroll starts at the top again afterwards.
            val listState = rememberLazyListState()
            // quando faltar pouco pro fim, pedir a próxima página (paginação)
            val nearEnd by remember {
                derivedStateOf {
                    // Example: with 20 rows and the last visible index at 15, 15 >= 20 - 5 makes
                    // nearEnd true. With no rows, the index defaults to 0 and 0 >= -5 also holds.
                    val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    lastVisible >= listState.layoutInfo.totalItemsCount - 5
                }
            }
            // Keying on listState restarts the collector whenever that state object is recreated.
            LaunchedEffect(listState) {
                // The row count is part of the key, so loadMore runs once per crossing into the
                // last five rows and again when a page lands that still leaves the end in view.
                snapshotFlow { nearEnd to listState.layoutInfo.totalItemsCount }.collect { if (it.first) vm.loadMore() }
            }

            when {
                // The branch order matters. loading wins over error, so a retry shows the spinner
                // in place of the error message, and error wins over the empty prompt.
                loading -> Box(Modifier.fillMaxWidth().padding(48.dp), Alignment.Center) {
                    CircularProgressIndicator(color = Cores.acento)
                }
                error != null -> Column(Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    // error is a delegated property, so Kotlin cannot smart-cast it after the null
                    // check and needs the explicit !!.
                    EmptyState("Sem conexão com o YouTube", error!!)
                    // Retry resubmits the last submitted term, not whatever is currently typed in
                    // the field.
                    TextButton(onClick = { vm.submit(submitted) }) { Text("Tentar de novo") }
                }
                submitted.isEmpty() -> EmptyState("O que vai tocar hoje?",
                    "Busque uma música, artista ou cole um link do YouTube.")
                results.isNotEmpty() -> {
                    val inSelection = selected.isNotEmpty()
                    LazyColumn(
                        state = listState,
                        contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding() + (if (inSelection) 128.dp else 0.dp))
                    ) {
                        val songQueue = results.filterIsInstance<ResultItem.Song>().map { it.track }
                        // Keys are prefixed with "s" or "p", so a song id and a playlist url with
                        // the same text cannot collide. LazyColumn requires unique keys.
                        items(results, key = ::resultKey) { item ->
                            when (item) {
                                is ResultItem.Song -> {
                                    val t = item.track
                                    // In selection mode a tap toggles the track; otherwise it
                                    // plays that single track as a one-item list. isPlaying is
                                    // true only for the current track while the player is running.
                                    SongRow(t, onClick = {
                                        if (inSelection) toggleTrack(selected, t) else main.play(listOf(t))
                                    }, onLongClick = { toggleTrack(selected, t) }, onMore = { main.openTrackMenu(t) },
                                        isCurrent = t.id == playerState.current?.id,
                                        isPlaying = t.id == playerState.current?.id && playerState.isPlaying,
                                        downloaded = t.id in downloadedIds,
                                        selected = t in selected, selectionMode = inSelection)
                                }
                                is ResultItem.Playlist -> PlaylistRow(item.playlist) {
                                    // Playlist taps are ignored while songs are selected, so
                                    // selection mode never navigates away.
                                    if (inSelection) { /* seleção e playlist não se misturam */ }
                                    else openPlaylist(item.playlist)
                                }
                            }
                        }
                    }
                }
                else -> EmptyState("Nada encontrado", "Tente outro nome ou outro filtro.")
            }
        }
    }
    // The bar sits in the outer Box rather than the Column, so it overlays the results aligned to
    // the bottom, above the host's bottom padding.
    if (selected.isNotEmpty()) {
        // sel is a copy taken at composition, so actions that clear the selection afterwards still
        // pass the full list they acted on.
        val sel = selected.toList()
        val songs = results.filterIsInstance<ResultItem.Song>().map { it.track }
        // Matching is by id. Example: with three result songs and two of them selected,
        // allSelected is false; with no song results it is always false.
        val allSelected = songs.isNotEmpty() && songs.all { s -> sel.any { it.id == s.id } }
        SelectionBar(
            count = sel.size, onClear = { selected.clear() },
            modifier = Modifier.align(Alignment.BottomCenter)
                .padding(bottom = contentPadding.calculateBottomPadding()),
            allSelected = allSelected,
            onSelectAll = {
                if (allSelected) selected.removeAll { s -> songs.any { it.id == s.id } }
                else songs.forEach { s -> if (selected.none { it.id == s.id }) selected.add(s) }
            }
        ) {
            // Each action passes the copied list to MainViewModel first and then empties the
            // selection, which also hides this bar.
            SelectionAction(Icons.Rounded.PlayArrow, "Tocar") { main.play(sel); selected.clear() }
            SelectionAction(Icons.AutoMirrored.Rounded.QueueMusic, "Fila") { main.addToQueue(sel); selected.clear() }
            // The playlist action does not call a method. It assigns the tracks to the
            // addToPlaylist state on MainViewModel.
            SelectionAction(Icons.AutoMirrored.Rounded.PlaylistAdd, "Playlist") { main.addToPlaylist.value = sel; selected.clear() }
            SelectionAction(Icons.Rounded.Download, "Baixar") { main.download(sel, "${sel.size} músicas"); selected.clear() }
        }
    }
    }
}

/**
 * Matches by id rather than object equality, so a track that is equal by id but a different
 * instance is still removed, not added a second time.
 */
internal fun toggleTrack(list: SnapshotStateList<Track>, t: Track) {
    val idx = list.indexOfFirst { s -> s.id == t.id }
    if (idx >= 0) list.removeAt(idx) else list.add(t)
}

/**
 * Key format is the type prefix followed by the track id or playlist url, e.g. a song with id A
 * gives "sA".
 */
internal fun resultKey(r: ResultItem): String = when (r) {
    is ResultItem.Song -> "s" + r.track.id
    is ResultItem.Playlist -> "p" + r.playlist.url
}

/**
 * Builds the subtitle from the uploader and the track count, dropping blank parts before joining.
 * Example: uploader U with count 12 gives "U  ·  12 faixas", while a count of 0 with a blank
 * uploader leaves the line empty.
 */
@Composable
fun PlaylistRow(p: PlaylistRef, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick)
        .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The thumbnail is drawn at 64dp with 10dp rounded corners, and the title beside it wraps
        // to at most two lines with an ellipsis.
        Artwork(p.thumb, Modifier.size(64.dp), RoundedCornerShape(10.dp))
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(p.title, style = MaterialTheme.typography.titleMedium,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(listOf(p.uploader, if (p.count > 0) "${p.count} faixas" else "")
                .filter { it.isNotBlank() }.joinToString("  ·  "),
                color = Cores.textoFraco, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1)
        }
        Icon(Icons.AutoMirrored.Rounded.QueueMusic, null, tint = Cores.textoApagado)
    }
}
