/*
 * Builds the library tab from four flows (favorites, offline tracks, offline videos and the view
 * model's playlists) plus a local flag for the create dialog. LibraryScreen places them in one
 * LazyColumn: a heading, shortcut tiles fed with the three counts, a header item that receives the
 * flag, one row per playlist keyed by id, and then the YouTube Music section. While the flag is
 * true, NameDialog asks for a name, and confirming creates an empty playlist whose new id goes to
 * openNewPlaylist. Tile is the layout for a shortcut block, and LibraryPlaylistRow is the layout
 * for one local playlist.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.YtmCard
import com.pelvino.app.data.db.PlaylistWithCount
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

/**
 * Biblioteca: atalhos das listas locais, as playlists do aparelho (com "+ Criar") e as playlists
 * da conta do YouTube Music.
 */
@Composable
fun LibraryScreen(
    main: MainViewModel,
    pad: PaddingValues,
    openList: (String) -> Unit,
    openPlaylist: (Long) -> Unit,
    openYtm: (YtmCard) -> Unit,
    openNewPlaylist: (Long) -> Unit,
) {
    // Only the list size is used here, to feed the Favoritas count.
    val favorites by main.graph.library.favorites.collectAsState(initial = emptyList())
    // Wrapped in remember so each recomposition collects the same Flow instance. The initial empty
    // lists make both counts 0 until the first emission.
    val offline by remember { main.graph.downloads.offlineTracks }.collectAsState(initial = emptyList())
    val videos by remember { main.graph.downloads.offlineVideos }.collectAsState(initial = emptyList())
    // Collected without an initial value, which requires a StateFlow; its current value is
    // therefore available from the first frame.
    val playlists by main.playlists.collectAsState()
    // This flag is owned here: it is handed to LibraryPlaylistsHeaderItem and read below to decide
    // whether NameDialog is shown.
    val creating = remember { mutableStateOf(false) }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = pad) {
        item {
            Text(
                "Biblioteca",
                modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 12.dp),
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        // Only the sizes are passed, so the shortcuts show counts and never read the lists
        // themselves.
        item { LibraryShortcuts(favorites.size, offline.size, videos.size, openList) }
        item { LibraryPlaylistsHeaderItem(creating) }
        // Rows are keyed by playlist id, so each row keeps its identity when playlists are added,
        // removed or renamed.
        items(playlists, key = { it.id }) { p ->
            LibraryPlaylistRow(p) { openPlaylist(p.id) }
        }
        item { YtmLibrarySection(main, openYtm) }
    }

    // The new playlist opens at once, with Add songs over it.
    if (creating.value) {
        // The dialog starts with an empty name. Its dismiss callback resets the flag, which
        // removes the dialog from composition.
        NameDialog("Nova playlist", "", { creating.value = false }) { nome ->
            creating.value = false
            // The flag is cleared before createPlaylist, so the dialog closes without waiting.
            // openNewPlaylist runs only when createPlaylist calls back with the new id.
            main.createPlaylist(nome, emptyList()) { id -> openNewPlaylist(id) }
        }
    }
}

/** Bloco dos atalhos: ícone na cor do bloco, título e a contagem (vazia quando não se conta). */
@Composable
internal fun Tile(
    title: String,
    value: String,
    icon: ImageVector,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Modifier order matters here. clip comes before background so the fill is rounded, clickable
    // after clip keeps the ripple inside that shape, and padding comes last so the 14dp sits
    // inside the touch area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Cores.superficie2)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon sits on a 38dp square of the same colour at 20% alpha, so one color argument
        // sets both the tint and the backdrop.
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(12.dp)).background(color.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = color)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left over after the icon box and the
        // spacer.
        Column(Modifier.weight(1f)) {
            TextoLinha(title, style = MaterialTheme.typography.titleSmall)
            // An empty value drops the second line, so a tile without a count shows only its
            // title.
            if (value.isNotEmpty()) {
                TextoLinha(value, color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Linha de uma playlist local: capa, nome e número de faixas. */
@Composable
private fun LibraryPlaylistRow(p: PlaylistWithCount, onClick: () -> Unit) {
    // padding(16.dp, 8.dp) means 16dp horizontal and 8dp vertical. It is applied after clickable,
    // so the whole padded row responds to touch.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp, 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(p.cover, Modifier.size(56.dp), RoundedCornerShape(10.dp))
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            TextoLinha(p.name, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(2.dp))
            // Only a count of exactly 1 is singular; 0 gives "0 faixas".
            TextoLinha(
                if (p.count == 1) "1 faixa" else "${p.count} faixas",
                color = Cores.textoFraco,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
