/*
 * Builds the app's home screen as a single scrolling list whose sections depend on connectivity,
 * the signed-in account and library data. HomeScreen collects flows from the view model, runs
 * background refreshes for the mixes and the YouTube Music home while online, and adds each
 * section as its own list item. Most sections are small private composables that receive lists and
 * navigation callbacks from HomeScreen. HomeScreen owns the "new playlist" dialog, and both
 * playlist entry points only raise its flag. Genre cards fetch a cover through a song search and
 * cache it in shared preferences for a week.
 */
package com.pelvino.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.edit

import coil.compose.AsyncImage

import com.pelvino.app.data.AvisoAtualizacao
import com.pelvino.app.data.Mix
import com.pelvino.app.data.ResultItem
import com.pelvino.app.data.SearchFilter
import com.pelvino.app.data.Track
import com.pelvino.app.data.YtmCard
import com.pelvino.app.data.avisoAtualizacao
import com.pelvino.app.data.db.PlaylistWithCount
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.components.rememberArtworkColor
import com.pelvino.app.ui.theme.Cores

import java.util.Calendar

/**
 * Re-reads every flow on recomposition and then decides which items to emit. Offline mode hides
 * the online-only sections (login prompt, YouTube Music shelves and genres) and moves the
 * downloads carousel from the lower section to the top of the list.
 */
@Composable
fun HomeScreen(
    model: MainViewModel,
    contentPadding: PaddingValues,
    openSearch: (String?) -> Unit,
    openSettings: () -> Unit,
    openList: (String) -> Unit,
    openPlaylist: (Long) -> Unit,
    openMix: (String) -> Unit,
    openYtm: (YtmCard) -> Unit,
) {
    val account by model.graph.ytMusic.account.collectAsState()
    val ytmHome by model.ytmHome.collectAsState()
    val mixes by model.graph.mixes.mixes.collectAsState()
    // The remember keeps the same flow across recompositions. Calling history(30) inline would
    // create a new flow each time and restart collection from the empty initial value.
    val history by remember { model.graph.library.history(30) }.collectAsState(initial = emptyList())
    val topNossas by remember { model.graph.library.mostPlayed(20) }
        .collectAsState(initial = emptyList())
    val favorites by model.graph.library.favorites.collectAsState(initial = emptyList())
    val offlineTracks by model.graph.downloads.offlineTracks.collectAsState(initial = emptyList())
    val playlists by model.playlists.collectAsState()
    val online by model.online.collectAsState()
    // The value is discarded. Reading it subscribes this composable to preference changes, so the
    // offlineMode read on the next line is evaluated again whenever the version moves.
    model.graph.prefs.version.collectAsState().value
    // Offline covers two cases: the user turned on offline mode, or the device has no connection.
    // Either one hides the network sections.
    val offline = model.graph.prefs.offlineMode || !online
    val updateState by model.graph.update.estado.collectAsState()
    // Atualiza os mixes no fundo quando a conexão, o histórico ou os favoritos mudam.
    LaunchedEffect(online, history.size / 10, favorites.size) {
        // runCatching swallows refresh failures, so a network error leaves the previous mixes in
        // place instead of crashing the effect.
        if (online) runCatching { model.graph.mixes.refresh() }
    }
    // Recarrega a home do YouTube Music ao voltar a conexão ou trocar de conta.
    LaunchedEffect(online, account) {
        // Also reruns when the account changes, so shelves load for the newly signed-in (or
        // signed-out) user.
        if (online) model.loadYtmHome()
    }
    val context = LocalContext.current
    // Dialog flag owned here, so it survives the list items that request it being scrolled away
    // and disposed.
    var criarPlaylist by remember { mutableStateOf(false) }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = contentPadding) {
        item { HomeHeader(openSettings) }

        // The banner appears only when avisoAtualizacao returns a notice for the current update
        // state. Null adds no item at all.
        avisoAtualizacao(updateState)?.let { aviso ->
            item { UpdateBanner(aviso, model, context) }
        }

        if (offline) {
            item { OfflineBanner(openList, online, offlineTracks) }
        }
        item { SearchBar(openSearch) }
        // While offline, downloaded tracks are shown right below the search bar. The same list
        // appears further down (the !offline block) when online, so it is never shown twice.
        if (offline && offlineTracks.isNotEmpty()) {
            item { OfflineDownloadsHeader(model, offlineTracks) }
            item { OfflineDownloadsRow(model, offlineTracks) }
        }
        if (history.isNotEmpty()) {
            item { HistoryHeader(openList) }
            item { HistoryRow(model, history) }
        }
        // Online-only block: the login prompt appears only with no account, and shelves only once
        // loadYtmHome has filled ytmHome.
        if (!offline) {
            if (account == null) {
                item { LoginPrompt() }
            }
            if (ytmHome.isNotEmpty()) {
                item { YtmShelves(model, ytmHome, openYtm) }
            }
        }
        if (mixes.isNotEmpty()) {
            item { MixesHeader() }
            item { MixesRow(mixes, openMix) }
        }
        // The section needs at least three most-played tracks. With one or two the header and
        // carousel are left out entirely.
        if (topNossas.size >= 3) {
            item { TopPlayedHeader(model, topNossas) }
            item { TopPlayedRow(model, topNossas) }
        }
        // The header button and the library row's create card both just set the flag. The dialog
        // itself is composed after the list.
        item { PlaylistsHeader { criarPlaylist = true } }
        item { LibraryRow(favorites, openList, playlists, openPlaylist) { criarPlaylist = true } }
        if (!offline && offlineTracks.isNotEmpty()) {
            item { DownloadsHeader(openList) }
            item { DownloadsRow(model, offlineTracks) }
        }
        if (!offline) {
            item { GenresHeader() }
            // Pairs genres into rows of two. The twelve entries give six rows, and an odd count
            // would leave a last row with a single card.
            items(
                generos.chunked(2),
            ) { linha ->
                GenreRow(linha, model, openSearch)
            }
        }
    }

    // Drawn outside the LazyColumn so scrolling cannot dispose it. Confirming creates an empty
    // playlist and closes the dialog, and dismissing only clears the flag.
    if (criarPlaylist) {
        NameDialog("Nova playlist", "", { criarPlaylist = false }) { nome ->
            model.createPlaylist(nome, emptyList())
            criarPlaylist = false
        }
    }
}

/**
 * Fixed-width square mix tile with the title over the cover and the subtitle below it. The whole
 * column is the click target.
 */
@Composable
private fun MixCard(mix: Mix, onClick: () -> Unit) {
    // Colour taken from the cover image. It tints the bottom of the gradient below so white text
    // stays readable on any cover.
    val artworkColor = rememberArtworkColor(mix.cover)
    Column(
        modifier = Modifier
            .width(158.dp)
            .clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(16.dp)),
        ) {
            Artwork(
                url = mix.cover,
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(16.dp),
            )
            // Degradê da cor da capa para manter o título legível.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.35f to Color.Transparent,
                            1f to artworkColor.copy(alpha = 0.95f),
                        ),
                    ),
            )
            Text(
                mix.title,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp),
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(
            mix.subtitle,
            style = MaterialTheme.typography.bodySmall,
            color = Cores.textoFraco,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws layers in order: the genre colour as a base, the cover if one is known, a left-to-right
 * colour fade, a bottom darkening and finally the name. Without a cover the card is the flat
 * colour plus the two gradients.
 */
@Composable
internal fun GeneroCard(model: MainViewModel, genero: Genero, modifier: Modifier, onClick: () -> Unit) {
    val thumb = rememberGeneroArt(model, genero)
    Box(
        modifier = modifier
            .height(96.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(genero.cor)
            .clickable(onClick = onClick),
    ) {
        if (thumb != null) {
            AsyncImage(
                model = thumb,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // A capa some para a esquerda; a cor cobre o resto do card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to genero.cor,
                        0.45f to genero.cor.copy(alpha = 0.75f),
                        1f to genero.cor.copy(alpha = 0.15f),
                    ),
                ),
        )
        // Darkens only the lower part (from 40% down) so the white name at the bottom start has
        // contrast over bright covers.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(0.4f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.45f)),
                ),
        )
        Text(
            genero.nome,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(14.dp),
            style = MaterialTheme.typography.titleLarge,
            color = Color.White,
        )
    }
}

/**
 * Returns a cover URL for the genre. A cached value is returned at once, and a background effect
 * replaces it when the cache is missing or older than a week. Entries are stored under the search
 * term as "<epoch millis>|<url>".
 */
@Composable
private fun rememberGeneroArt(model: MainViewModel, genero: Genero): String? {
    val context = LocalContext.current
    val prefs = remember {
        context.getSharedPreferences("capas_generos", Context.MODE_PRIVATE)
    }
    // Keyed on the search term so a different genre at this position starts from its own cached
    // URL. The part after the first '|' is the URL.
    var url by remember(genero.busca) {
        mutableStateOf(
            prefs.getString(genero.busca, null)?.substringAfter('|'),
        )
    }
    LaunchedEffect(genero.busca) {
        val salvo = prefs.getString(genero.busca, null)
        // A missing entry or an unparsable timestamp counts as time 0, which makes the age huge
        // and forces a fetch. A week is 7 × 24 × 3,600,000 = 604,800,000 ms.
        val idade = System.currentTimeMillis() -
            (salvo?.substringBefore('|')?.toLongOrNull() ?: 0L)
        // Capa salva vale por uma semana.
        if (salvo != null && idade < 7L * 24 * 3600_000L) return@LaunchedEffect
        // Searches songs for the genre's term and keeps up to five thumbnails, skipping results
        // with none. Any failure returns early and leaves the current URL and cache untouched.
        val thumbs = runCatching {
            model.graph.youtube.search(genero.busca, SearchFilter.SONGS)
                .items
                .filterIsInstance<ResultItem.Song>()
                .mapNotNull { it.track.thumb }
                .take(5)
        }.getOrNull() ?: return@LaunchedEffect
        // Picks one of the thumbnails at random, so covers vary between refreshes. An empty list
        // saves nothing, and the expired entry is retried on the next composition.
        thumbs.randomOrNull()?.let {
            prefs.edit { putString(genero.busca, "${System.currentTimeMillis()}|$it") }
            url = it
        }
    }
    return url
}

/**
 * Horizontal track carousel that reports the tapped index instead of the track, so callers can
 * play the list from that position.
 */
@Composable
internal fun Carrossel(list: List<Track>, onItemClick: (Int) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The key mixes in the index, so the same track appearing twice in the list does not
        // produce a duplicate key, which LazyRow would reject.
        items(
            count = list.size,
            key = { list[it].id + it },
        ) { index ->
            CarrosselItem(list, index, onItemClick)
        }
    }
}

/**
 * Greets by the device's local hour: 5–11 morning, 12–17 afternoon, and everything else, including
 * 0–4, night. For example, at 04:30 it returns "Boa noite" and at 12:00 "Boa tarde".
 */
private fun saudacao(): String {
    val hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when (hora) {
        in 5..11 -> "Bom dia"
        in 12..17 -> "Boa tarde"
        else -> "Boa noite"
    }
}

// ---- Gêneros (faixa "Gêneros" da home) ----

/** Gênero mostrado na grade de duas colunas da home. */
internal data class Genero(
    val nome: String,
    /** Termo buscado no YouTube para pegar a capa. */
    val busca: String,
    /** Cor de fundo do card, também usada no degradê sobre a capa. */
    val cor: Color,
)

/**
 * List order is grid order, left then right, row by row. Each busca value is also the
 * shared-preferences key for that genre's cached cover, so changing it drops the cached image.
 */
private val generos = listOf(
    Genero("Sertanejo", "sertanejo sucessos", Color(0xFFE0883A)),
    Genero("Funk", "funk lançamentos", Color(0xFFE2367A)),
    Genero("Pop", "pop hits", Color(0xFF4A8DFF)),
    Genero("Rap e Trap", "rap nacional", Color(0xFF7D7F8C)),
    Genero("Rock", "rock clássico", Color(0xFFD94A3A)),
    Genero("Eletrônica", "eletrônica mix", Color(0xFF2EC4B6)),
    Genero("Pagode", "pagode", Color(0xFFF2B33D)),
    Genero("Lo-fi", "lofi para estudar", Color(0xFF9B7BF0)),
    Genero("Gospel", "gospel louvores", Color(0xFF68C36B)),
    Genero("MPB", "mpb", Color(0xFFE86F5A)),
    Genero("Phonk", "phonk", Color(0xFF8E2DE2)),
    Genero("Anos 2000", "hits anos 2000", Color(0xFF3FA7D6)),
)

// ---- Seções da home (cada uma é um item da LazyColumn) ----

@Composable
private fun HomeHeader(openSettings: () -> Unit) {
    /**
     * The greeting takes the remaining width through weight, which pushes the settings button to
     * the end of the row.
     */
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 8.dp, top = 16.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            saudacao(),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.headlineMedium,
        )
        IconButton(onClick = openSettings) { ComposableSingletonsHomeScreen.settingsIcon() }
    }
}

/** Os cartões da home (avisos, busca): largura toda, cantos de [raio], fundo de superfície. */
private fun Modifier.cartaoHome(raio: Dp) =
    padding(horizontal = 16.dp, vertical = 8.dp).fillMaxWidth().clip(RoundedCornerShape(raio)).background(Cores.superficie2)

/** Aviso da atualização do app; tocar (ou a ação) baixa e instala por cima. */
@Composable
private fun UpdateBanner(aviso: AvisoAtualizacao, model: MainViewModel, context: Context) {
    // The whole card is clickable only when the notice has an action, and then it calls the same
    // atualizarApp as the action button. Notices without an action are read-only.
    Column(
        modifier = Modifier
            .cartaoHome(16.dp)
            .clickable(enabled = aviso.acao != null) { model.atualizarApp(context) }
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(aviso.titulo, style = MaterialTheme.typography.titleMedium)
                Text(aviso.texto, style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco)
            }
            aviso.acao?.let { acao ->
                TextButton(onClick = { model.atualizarApp(context) }) { TextoLinha(acao, color = Cores.acento) }
            }
        }
        // The progress bar is shown only while the notice carries a progress value. Its lambda
        // form reads the current value each time it draws.
        aviso.progresso?.let { p ->
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(progress = { p }, modifier = Modifier.fillMaxWidth(), color = Cores.acento)
        }
    }
}

/** Sem conexão ou em modo offline: avisa e leva às músicas baixadas. */
@Composable
private fun OfflineBanner(openList: (String) -> Unit, online: Boolean, offlineTracks: List<Track>) {
    // Shown for both offline cases. The title tells them apart, and the button opens the "offline"
    // list in either case.
    Row(
        modifier = Modifier
            .cartaoHome(16.dp)
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.CloudOff, contentDescription = null, tint = Cores.textoFraco)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Online here means the connection is up, so being offline must come from offline mode
            // being switched on.
            Text(if (online) "Modo offline" else "Sem conexão", style = MaterialTheme.typography.titleMedium)
            Text(
                if (offlineTracks.isEmpty()) "Nenhuma música baixada ainda"
                else "${offlineTracks.size} músicas baixadas pra ouvir",
                style = MaterialTheme.typography.bodySmall,
                color = Cores.textoFraco,
            )
        }
        TextButton(onClick = { openList("offline") }) { TextoLinha("Baixadas", color = Cores.acento) }
    }
}

/** Campo de busca da home: só abre a tela de busca (sem termo). */
@Composable
private fun SearchBar(openSearch: (String?) -> Unit) {
    // Opens search with a null term, so the search screen starts empty. The typing happens there,
    // not here.
    Row(
        modifier = Modifier
            .cartaoHome(28.dp)
            .clickable { openSearch(null) }
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Rounded.Search, contentDescription = null, tint = Cores.textoFraco)
        Spacer(Modifier.width(12.dp))
        TextoLinha("Buscar músicas, artistas, álbuns", color = Cores.textoFraco)
    }
}

@Composable
private fun LazyItemScope.OfflineDownloadsHeader(model: MainViewModel, offlineTracks: List<Track>) {
    // Wraps the list in a State that is updated on every recomposition, so the item built from it
    // reads the current list rather than the one captured on first composition.
    val offline = rememberUpdatedState(offlineTracks)
    with(BaixadasItem(model, offline)) { invoke() }
}

@Composable
private fun LazyItemScope.OfflineDownloadsRow(model: MainViewModel, offlineTracks: List<Track>) {
    val offline = rememberUpdatedState(offlineTracks)
    with(OfflineCarouselItem(model, offline)) { invoke() }
}

@Composable
private fun LazyItemScope.HistoryHeader(openList: (String) -> Unit) {
    with(RecentlyPlayedItem(openList)) { invoke() }
}

@Composable
private fun LazyItemScope.HistoryRow(model: MainViewModel, history: List<Track>) {
    // Same State wrapping as the downloads items, keeping the history carousel in step with the
    // latest history list.
    val state = rememberUpdatedState(history)
    with(HistoryCarouselItem(model, state)) { invoke() }
}

/** Card que conecta a conta do YouTube Music. */
@Composable
private fun LazyItemScope.LoginPrompt() = ComposableSingletonsHomeScreen.connectYtmCard(this)

@Composable
private fun LazyItemScope.MixesHeader() = ComposableSingletonsHomeScreen.mixesTitle(this)

@Composable
private fun MixesRow(mixes: List<Mix>, openMix: (String) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Mix keys serve both as list keys and as the identifier handed to openMix, so they must
        // be unique within the list.
        items(mixes, key = { it.key }) { mix ->
            MixCard(mix) { openMix(mix.key) }
        }
    }
}

@Composable
private fun TopPlayedHeader(model: MainViewModel, tracks: List<Track>) {
    SectionTitle("Mais tocadas") {
        // Shuffle plays the whole most-played list from index 0 with shuffle enabled.
        TextButton(onClick = { model.play(tracks, 0, shuffle = true) }) {
            ComposableSingletonsHomeScreen.topPlayedShuffleLabel(this)
        }
    }
}

@Composable
private fun TopPlayedRow(model: MainViewModel, tracks: List<Track>) {
    // Tapping a card plays the full list starting at that card's index.
    Carrossel(tracks) { i -> model.play(tracks, i) }
}

@Composable
private fun PlaylistsHeader(onCreate: () -> Unit) {
    SectionTitle("Suas playlists") {
        TextButton(onClick = onCreate) { ComposableSingletonsHomeScreen.newPlaylistLabel(this) }
    }
}

/** Favoritas e playlists numa faixa só; o card "Nova playlist" pede o diálogo da home. */
@Composable
private fun LazyItemScope.LibraryRow(
    favorites: List<Track>,
    openList: (String) -> Unit,
    playlists: List<PlaylistWithCount>,
    openPlaylist: (Long) -> Unit,
    onCreate: () -> Unit,
) {
    val favoritesState = rememberUpdatedState(favorites)
    val playlistsState = rememberUpdatedState(playlists)
    // Local flag the row's content sets to true. The effect below turns it into a call to
    // onCreate.
    val creating = remember { mutableStateOf(false) }
    // The row only raises the flag; the home owns the dialog, so the flag goes back down here.
    LaunchedEffect(creating.value) {
        if (creating.value) {
            // The flag is cleared before calling onCreate. The next press then changes the value
            // from false to true again, which relaunches the effect; a flag left at true would
            // ignore later presses.
            creating.value = false
            onCreate()
        }
    }
    // The row receives States rather than plain lists, so it reads current favorites and playlists
    // without being rebuilt.
    HomeScreenFavoritesRow(favoritesState, openList, playlistsState, openPlaylist, creating).invoke(this)
}

@Composable
private fun LazyItemScope.DownloadsHeader(openList: (String) -> Unit) {
    OfflineSectionContent(openList).invoke(this)
}

@Composable
private fun LazyItemScope.DownloadsRow(model: MainViewModel, offlineTracks: List<Track>) {
    val offline = rememberUpdatedState(offlineTracks)
    OfflineCarouselContent(model, offline).invoke(this)
}

@Composable
private fun LazyItemScope.GenresHeader() = ComposableSingletonsHomeScreen.genresTitle(this)

/** Uma linha da grade de gêneros (um ou dois cards). */
@Composable
private fun LazyItemScope.GenreRow(linha: List<Genero>, model: MainViewModel, openSearch: (String) -> Unit) {
    // Wraps the single row in a one-element list and renders index 0, so each LazyColumn item
    // draws exactly one pair of genres.
    with(GeneroRowItem(listOf(linha), model, openSearch)) { invoke(0) }
}

/** Card de uma faixa no carrossel: capa, título e artista; o toque passa o índice. */
@Composable
private fun CarrosselItem(list: List<Track>, index: Int, onItemClick: (Int) -> Unit) {
    // The index always comes from Carrossel's count, so it stays within the list's bounds.
    val t = list[index]
    Column(
        modifier = Modifier
            .width(140.dp)
            .clickable { onItemClick(index) },
    ) {
        Artwork(
            url = t.thumb,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f),
            shape = RoundedCornerShape(14.dp),
        )
        Spacer(Modifier.height(6.dp))
        TextoLinha(t.title, style = MaterialTheme.typography.titleSmall)
        TextoLinha(t.artist, color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall)
    }
}
