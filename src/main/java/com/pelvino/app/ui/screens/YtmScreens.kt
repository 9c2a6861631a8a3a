/*
 * Compose screens that connect a music account, show home shelves, browse a page of tracks, list
 * library playlists and show the signed-in account. Every screen except the connect card takes a
 * MainViewModel and reaches the music backend through main.graph.ytMusic. Taps start playback with
 * main.playQueue, which gets a track list and a start index. The account is a collected flow: the
 * library and settings screens fall back to ConnectYtmCard while it is null, and the library
 * reloads playlists when it becomes non-null. The browse screen keeps what it loads in remembered
 * state and appends continuation pages as the list nears its end.
 */
package com.pelvino.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.Track
import com.pelvino.app.data.YtmCard
import com.pelvino.app.data.YtmItem
import com.pelvino.app.data.YtmShelf
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.login.LoginActivity
import com.pelvino.app.ui.theme.Cores
import kotlinx.coroutines.launch

/** Card que abre a tela de login pra conectar a conta. */
@Composable
fun ConnectYtmCard(modifier: Modifier = Modifier) {
    // The current context is needed to build and start the Intent for LoginActivity from the click
    // handler.
    val ctx = LocalContext.current
    // Modifier order matters: the first padding is an outer margin outside the clip and click
    // area, while the last padding(16) sits inside, so the whole gradient box is tappable.
    Row(
        modifier
            .padding(16.dp, 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.linearGradient(listOf(Color(0xFF3A0B12), Color(0xFF2A0F45))))
            .clickable { ctx.startActivity(Intent(ctx, LoginActivity::class.java)) }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Color(0xFFFF0033)),
            contentAlignment = Alignment.Center) {
            Icon(Icons.Rounded.PlayArrow, null, tint = Color.White)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column the width left after the 44dp circle and 14dp spacer.
        Column(Modifier.weight(1f)) {
            Text("Conectar o YouTube Music", style = MaterialTheme.typography.titleMedium)
            Text(
                "Entre com o Google pra trazer suas playlists, curtidas e as recomendações do seu algoritmo",
                style = MaterialTheme.typography.bodySmall,
                color = Cores.textoFraco)
        }
    }
}

/** Renderiza as prateleiras da home: faixas em colunas de QuickPicks ou cards quadrados. */
@Composable
fun YtmShelves(main: MainViewModel, shelves: List<YtmShelf>, openCard: (YtmCard) -> Unit) {
    // Each shelf gets a title, then one of two horizontal layouts chosen by what the shelf
    // contains.
    Column(Modifier.fillMaxWidth()) {
        for (shelf in shelves) {
            SectionTitle(shelf.title)
            // Collects just the Song tracks in shelf order; it is used only by the
            // QuickPick-column branch.
            val songs = shelf.items.filterIsInstance<YtmItem.Song>().map { it.track }
            // The column layout needs every item to be a Song and at least 8 of them. An empty
            // shelf passes all() but fails the size check, so it takes the else branch and renders
            // no items.
            if (shelf.items.all { it is YtmItem.Song } && shelf.items.size >= 8) {
                // Prateleira só de faixas: 4 QuickPicks empilhados por coluna.
                LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) {
                    // Splits the songs into groups of 4, one group per column; 10 songs give
                    // columns of 4, 4 and 2.
                    val cols = songs.chunked(4)
                    itemsIndexed(cols) { ci, col ->
                        Column(Modifier.width(310.dp)) {
                            // The whole shelf is queued and the start index is the flat position:
                            // in the 10-song example, the third row of the second column gives 1 *
                            // 4 + 2 = 6.
                            col.forEachIndexed { j, t -> QuickPick(t) { main.playQueue(cols.flatten(), ci * 4 + j) } }
                        }
                    }
                }
            } else {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Here a Song plays as a one-track queue, while a Card is handed to openCard.
                    itemsIndexed(shelf.items) { _, item ->
                        when (item) {
                            is YtmItem.Song -> QuickPick(item.track) { main.playQueue(listOf(item.track), 0) }
                            is YtmItem.Card -> SquareCard(item.card.thumb, item.card.title, item.card.subtitle) { openCard(item.card) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A tappable row with 48dp artwork and one-line title and artist that end with an ellipsis; the
 * caller decides what a tap does.
 */
@Composable
internal fun QuickPick(t: Track, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(t.thumb, Modifier.size(48.dp), RoundedCornerShape(8.dp))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(t.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(t.artist, style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * A 150dp-wide card whose artwork is square through aspectRatio(1f), with up to two lines of title
 * and one line of subtitle.
 */
@Composable
internal fun SquareCard(thumb: String?, title: String, sub: String, onClick: () -> Unit) {
    Column(Modifier.width(150.dp).clickable(onClick = onClick)) {
        Artwork(thumb, Modifier.fillMaxWidth().aspectRatio(1f), RoundedCornerShape(14.dp))
        Spacer(Modifier.height(8.dp))
        Text(title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(sub, style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Abre um browseId e lista as faixas; sem faixas na página, usa a fila da playlistId.
 * Versão simples; a rota usa YtmBrowseScreen (YtmBrowseScreen.kt), montada com as peças YtmBrowse*.
 */
@Composable
fun YtmBrowseScreenSimple(
    main: MainViewModel,
    browseId: String?,
    playlistId: String?,
    title: String,
    thumb: String?,
    contentPadding: PaddingValues,
    onBack: () -> Unit,
) {
    // Remembered state holds the header, the tracks, the next continuation token and the flags for
    // loading, errors, paging and the save dialog.
    val ytm = main.graph.ytMusic
    var tracks by remember { mutableStateOf<List<Track>>(emptyList()) }
    // The header starts from the caller's title and thumb, with a missing thumb stored as an empty
    // string, and a loaded page may replace it.
    var head by remember { mutableStateOf(title to (thumb ?: "")) }
    var subtitle by remember { mutableStateOf("") }
    var continuation by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var loadingMore by remember { mutableStateOf(false) }
    var showSave by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val player by main.playerState.collectAsState()
    val downloaded by main.downloadedIds.collectAsState()

    // Reruns whenever browseId or playlistId changes, resetting loading and error first.
    LaunchedEffect(browseId, playlistId) {
        loading = true
        error = null
        runCatching {
            // With a null browseId no page is requested, so the playlistId fallback decides the
            // result.
            val page = browseId?.let { ytm.browse(it) }
            if (page != null && page.tracks.isNotEmpty()) {
                tracks = page.tracks
                continuation = page.continuation
                // A blank page title keeps the caller's title, and a null page thumb keeps the
                // previous thumb.
                if (page.title.isNotBlank()) head = page.title to (page.thumb ?: head.second)
                subtitle = page.subtitle
            } else if (playlistId != null) {
                // Sem faixas na página (ex.: Curtidas): usa a fila da playlist.
                tracks = ytm.queue(playlistId)
            }
        }.onFailure { error = it.message }.also { loading = false }
    }

    // Perto do fim da lista, puxa a próxima página pela continuation.
    val listState = rememberLazyListState()
    // derivedStateOf turns the layout info into one boolean, so observers react only when it
    // flips. With a header and 30 tracks (31 items) it is true once the last visible index reaches
    // 26. An empty layout gives 0 >= -5, which is true.
    val nearEnd by remember { derivedStateOf {
        val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        last >= listState.layoutInfo.totalItemsCount - 5
    } }
    LaunchedEffect(listState) { snapshotFlow { nearEnd }.collect { near ->
        val cont = continuation
        // Paging needs a browseId and a non-empty token, and loadingMore keeps a second request
        // from starting while one is in flight.
        if (near && !loadingMore && browseId != null && !cont.isNullOrEmpty()) {
            loadingMore = true
            scope.launch {
                // A failed or null page leaves tracks and continuation as they were; loadingMore
                // is cleared either way, so a later near-end change can try again.
                runCatching { ytm.browse(browseId, cont) }.onSuccess { page ->
                    if (page != null) {
                        tracks = tracks + page.tracks
                        continuation = page.continuation
                    }
                }
                loadingMore = false
            }
        }
    } }

    // Item order is the header, then at most one status row, then the tracks.
    LazyColumn(state = listState, contentPadding = contentPadding) {
        item {
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, null) }
                        Artwork(head.second, Modifier.size(160.dp), RoundedCornerShape(14.dp))
                        Spacer(Modifier.height(12.dp))
                        Text(head.first, style = MaterialTheme.typography.titleLarge)
                        if (subtitle.isNotBlank()) Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = Cores.textoFraco)
                        Row {
                            // Play and save are disabled until at least one track has loaded.
                            IconButton(onClick = { main.playQueue(tracks, 0) }, enabled = tracks.isNotEmpty()) {
                                Icon(Icons.Rounded.PlayArrow, null)
                            }
                            IconButton(onClick = { showSave = true }, enabled = tracks.isNotEmpty()) {
                                Icon(Icons.Rounded.Add, null)
                            }
                        }
                    }
                }
        // The status rows are exclusive: loading wins over error, and error wins over the empty
        // message. Tracks below are drawn in every case.
        if (loading)
                item { Text("Carregando...") }
        else if (error != null)
                item { Text("Falha: $error", color = Cores.magenta) }
        else if (tracks.isEmpty())
                item { Text("Nada aqui") }
        // Prefixing the index keeps keys unique when the same track id appears twice in a list.
        itemsIndexed(tracks, key = { i, t -> "$i-${t.id}" }) { i, t -> QuickPick(t) { main.playQueue(tracks, i) } }

    }
    // The confirm lambda passes its argument and the loaded tracks to createPlaylist and then
    // closes the dialog; the other lambda only closes it.
    if (showSave) NameDialog("Salvar como playlist", head.first, { showSave = false }) {
        main.createPlaylist(it, tracks)
        showSave = false
    }
}

/** Biblioteca do YTM: se logado lista as playlists da conta + curtidas;
 *  se não, mostra o card de conectar. */
@Composable
fun YtmLibrarySection(main: MainViewModel, openCard: (YtmCard) -> Unit) {
    // Account changes from the backend flow recompose this section.
    val account by main.graph.ytMusic.account.collectAsState()
    var playlists by remember { mutableStateOf<List<YtmCard>>(emptyList()) }
    LaunchedEffect(account) {
        // Runs again on each account change but fetches only for a non-null account; a failed
        // fetch shows an empty list.
        if (account != null) playlists = runCatching { main.graph.ytMusic.libraryPlaylists() }.getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxWidth()) {
        if (account == null) {
            ConnectYtmCard()
        } else {
            SectionTitle("Do YouTube Music")
            // A fixed first card with browseId "VLLM" and playlistId "LM" is placed before the
            // fetched playlists.
            val items = listOf(
                YtmCard("Músicas curtidas", "No YouTube Music", null, "VLLM", "LM"),
            ) + playlists.filter { it.browseId != "VLLM" && it.browseId != "VLSE" }
            for (card in items) {
                Row(
                    Modifier.fillMaxWidth().clickable { openCard(card) }.padding(16.dp, 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A card without a thumbnail gets a gradient tile with a play icon instead of
                    // artwork.
                    if (card.thumb == null) {
                        Box(
                            Modifier.size(56.dp).clip(RoundedCornerShape(10.dp))
                                .background(Brush.linearGradient(listOf(Color(0xFFFF0033), Cores.magenta))),
                            contentAlignment = Alignment.Center) {
                            Icon(Icons.Rounded.PlayArrow, null, tint = Color.White)
                        }
                    } else Artwork(card.thumb, Modifier.size(56.dp), RoundedCornerShape(10.dp))
                    Spacer(Modifier.width(13.dp))
                    Column(Modifier.weight(1f)) {
                        Text(card.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(card.subtitle, style = MaterialTheme.typography.bodyMedium, color = Cores.textoFraco, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/** Aba de conta do YTM logado (nome/foto) com opção de desconectar. */
@Composable
fun YtmAccountSettings(main: MainViewModel) {
    val account by main.graph.ytMusic.account.collectAsState()
    // With no account this emits the connect card and returns Unit, so nothing below is drawn.
    val a = account ?: return ConnectYtmCard()
    Row(Modifier.fillMaxWidth().padding(20.dp, 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Artwork(a.photo, Modifier.size(48.dp), CircleShape)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(a.name, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A blank handle is replaced by a fixed connected label.
            Text(a.handle.ifBlank { "YouTube Music conectado" }, color = Cores.textoFraco, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
        }
        Button(
            onClick = { main.graph.ytMusic.logout(); main.ytmHome.value = emptyList(); main.toast("Conta desconectada") },
            colors = ButtonDefaults.buttonColors(containerColor = Cores.superficie2)) {
            Text("Sair")
        }
    }
    Text(
        "A sessão fica salva só neste celular. Curtir aqui também curte no YouTube Music.",
        color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 20.dp))
}
