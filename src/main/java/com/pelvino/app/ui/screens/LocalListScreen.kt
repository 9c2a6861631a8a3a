/*
 * Shows one local track list chosen by kind, with search, sorting, multi-select and, for a
 * playlist, editing. kind selects a source Flow from the library or downloads repositories. The
 * exception is "device", which loads through device.load() in a LaunchedEffect once the permission
 * is held. The resulting list is filtered by the query and sorted into `shown`, which drives the
 * play buttons and the rows drawn by TrackListItem. Selection is a list of track ids shared with
 * each row, and the bottom SelectionBar builds its actions from it, clearing it after each action.
 */
package com.pelvino.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.SelectionAction
import com.pelvino.app.ui.components.SelectionBar
import com.pelvino.app.ui.theme.Cores

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Listas locais: favoritas, baixadas, do aparelho, vídeos, histórico, mais tocadas ou uma
 * playlist. Busca e ordem, seleção por id, e na playlist: somar, renomear, reordenar, tirar e
 * apagar; o histórico se limpa.
 */
@Composable
fun LocalListScreen(
    main: MainViewModel,
    kind: String,
    playlistId: Long,
    pad: PaddingValues,
    onAddSongs: (Long) -> Unit,
    onBack: () -> Unit,
) {
    val library = main.graph.library
    val device = main.graph.deviceMusic
    val scope = rememberCoroutineScope()
    // Both states are kept as State objects rather than delegated values so they can be handed to
    // every row.
    val playing = main.playerState.collectAsState()
    val downloaded = main.downloadedIds.collectAsState()
    val query = remember { mutableStateOf("") }
    val sort = remember { mutableStateOf("padrao") }
    // Seleção por id da faixa.
    val selected = remember { mutableStateListOf<String>() }
    // This is recomputed on every composition from the snapshot list, so the screen recomposes
    // when the selection turns empty or non-empty.
    val selecting = selected.isNotEmpty()
    // While something is selected, back clears the selection instead of reaching any outer back
    // handling.
    BackHandler(enabled = selecting) { selected.clear() }

    // This is collected for every kind. It stays null until its first emission, so a playlist
    // title is empty until then.
    val playlist by remember(playlistId) { library.playlist(playlistId) }.collectAsState(initial = null)
    // Keyed on kind and playlistId so a new Flow is built only when those change, instead of on
    // every recomposition.
    val source: Flow<List<Track>> = remember(kind, playlistId) {
        when (kind) {
            "favorites" -> library.favorites
            "offline" -> main.graph.downloads.offlineTracks
            "videos" -> main.graph.downloads.offlineVideos
            "history" -> library.history()
            "top" -> library.mostPlayed(100)
            "playlist" -> library.playlistTracks(playlistId)
            // As do aparelho vêm do MediaStore, abaixo.
            else -> flowOf(emptyList())
        }
    }
    val sourceTracks by source.collectAsState(initial = emptyList())

    // Músicas do aparelho: só com a permissão; ler o MediaStore roda fora da composição.
    var hasPermission by remember { mutableStateOf(device.hasPermission()) }
    var deviceTracks by remember { mutableStateOf<List<Track>>(emptyList()) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
    }
    // Re-runs when kind or permission changes, so granting the permission on the device list
    // triggers the load. For any other kind, deviceTracks stays empty.
    LaunchedEffect(kind, hasPermission) {
        if (kind == "device" && hasPermission) deviceTracks = device.load()
    }
    // tracks is the unfiltered list. The header count reads it, so a search does not change the
    // shown total.
    val tracks = if (kind == "device") deviceTracks else sourceTracks

    // Filtro por nome/artista e ordem; playlist e mais tocadas ficam na ordem em que vêm.
    val shown = remember(tracks, query.value, sort.value, kind) {
        // The query is trimmed and lowercased. For example, "  Ana " matches any title or artist
        // containing "ana".
        val q = query.value.trim().lowercase()
        val filtered = if (q.isEmpty()) tracks
        else tracks.filter { it.title.lowercase().contains(q) || it.artist.lowercase().contains(q) }
        // Any sort value other than "az" or "artista", including the starting "padrao", keeps the
        // source order. "artista" breaks ties by title, so two songs by the same artist appear
        // alphabetically.
        if (kind == "playlist" || kind == "top") filtered
        else when (sort.value) {
            "az" -> filtered.sortedBy { it.title.lowercase() }
            "artista" -> filtered.sortedWith(compareBy({ it.artist.lowercase() }, { it.title.lowercase() }))
            else -> filtered
        }
    }

    // Any kind that is not listed gets an empty title.
    val title = when (kind) {
        "favorites" -> "Favoritas"
        "offline" -> "Baixadas"
        "device" -> "No aparelho"
        "videos" -> "Vídeos"
        "history" -> "Histórico"
        "top" -> "Mais tocadas"
        "playlist" -> playlist?.name.orEmpty()
        else -> ""
    }
    var renaming by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Voltar") }
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(if (tracks.size == 1) "1 faixa" else "${tracks.size} faixas",
                        color = Cores.textoFraco, style = MaterialTheme.typography.bodyMedium)
                }
                if (kind == "playlist") {
                    IconButton(onClick = { onAddSongs(playlistId) }) { Icon(Icons.Rounded.Add, "Adicionar músicas") }
                    IconButton(onClick = { renaming = true }) { Icon(Icons.Rounded.Edit, "Renomear") }
                    // onBack runs straight after the launch, without waiting for the deletion to
                    // finish.
                    IconButton(onClick = { scope.launch { library.deletePlaylist(playlistId) }; onBack() }) { Icon(Icons.Rounded.Delete, "Apagar playlist") }
                }
                // Clearing is offered only when the history has at least one track.
                if (kind == "history" && tracks.isNotEmpty()) {
                    IconButton(onClick = { scope.launch { library.clearHistory() } }) { Icon(Icons.Rounded.Delete, "Limpar histórico") }
                }
            }
            // These buttons play the filtered and sorted `shown` list, not the full tracks list.
            if (shown.isNotEmpty()) {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { main.play(shown, 0) },
                        colors = ButtonDefaults.buttonColors(containerColor = Cores.acento, contentColor = Color.White),
                    ) {
                        Icon(Icons.Rounded.PlayArrow, null)
                        Spacer(Modifier.width(6.dp))
                        Text("Tocar")
                    }
                    TextButton(onClick = { main.play(shown, 0, shuffle = true) }) {
                        Icon(Icons.Rounded.Shuffle, null)
                        Spacer(Modifier.width(6.dp))
                        Text("Aleatório")
                    }
                }
            }
            // While selecting, an extra 128dp of bottom padding lets the last rows scroll clear of
            // the SelectionBar, which is aligned to the bottom of the Box.
            LazyColumn(
                contentPadding = PaddingValues(bottom = pad.calculateBottomPadding() + (if (selecting) 128.dp else 0.dp)),
            ) {
                item { LocalListSearchItem(kind, query, sort) }
                // Without permission on the device list, the permission item takes the place of
                // the empty state, and since shown is empty the items call adds no rows.
                if (kind == "device" && !hasPermission) item { LocalListPermissionItem(launcher, device) }
                else if (shown.isEmpty()) item { LocalListEmptyState(kind, query) }
                // The index prefix keeps a repeated track id (history, videos) from colliding.
                items(shown.size, key = { i -> "$i-${shown[i].id}" }) { i ->
                    TrackListItem(i, shown, kind, selecting, selected, main, shown, playing, downloaded, query,
                        scope, library, playlistId)
                }
            }
        }

        if (selecting) {
            // Copia das marcadas, na ordem da lista, antes do clear de cada ação.
            val sel = tracks.filter { it.id in selected }.distinctBy { it.id }
            // This checks only the visible rows. It is false for an empty list, so the bar never
            // reports all selected when nothing is shown.
            val allSelected = shown.isNotEmpty() && shown.all { it.id in selected }
            // Select-all toggles only the ids in shown. Ids selected earlier but now filtered out
            // stay in the selection either way.
            SelectionBar(
                count = selected.size, onClear = { selected.clear() },
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(bottom = pad.calculateBottomPadding()),
                allSelected = allSelected,
                onSelectAll = {
                    if (allSelected) selected.removeAll { id -> shown.any { it.id == id } }
                    else shown.forEach { if (it.id !in selected) selected.add(it.id) }
                },
            ) {
                SelectionAction(Icons.Rounded.PlayArrow, "Tocar") { main.play(sel); selected.clear() }
                SelectionAction(Icons.AutoMirrored.Rounded.QueueMusic, "Fila") { main.addToQueue(sel); selected.clear() }
                // The list is stored in main.addToPlaylist rather than passed to a method call.
                SelectionAction(Icons.AutoMirrored.Rounded.PlaylistAdd, "Playlist") { main.addToPlaylist.value = sel; selected.clear() }
                if (kind == "playlist") {
                    SelectionAction(Icons.Rounded.RemoveCircleOutline, "Tirar") {
                        // The ids are copied before clear() because the launched coroutine may run
                        // after the selection has already been emptied.
                        val ids = selected.toList()
                        scope.launch { removeTracksFromPlaylist(library, playlistId, ids) }
                        selected.clear()
                    }
                } else if (kind != "offline" && kind != "device" && kind != "videos") {
                    // The label counts the selection, so three tracks give "3 músicas".
                    SelectionAction(Icons.Rounded.Download, "Baixar") { main.download(sel, "${sel.size} músicas"); selected.clear() }
                }
            }
        }
    }

    // The dialog is prefilled with the current name, or an empty one if the playlist has not
    // emitted yet. It closes without waiting for the rename to finish.
    if (renaming) NameDialog("Renomear playlist", playlist?.name.orEmpty(), { renaming = false }) { name ->
        scope.launch { renameLocalPlaylist(library, playlistId, name) }
        renaming = false
    }
}

/** Marca ou desmarca um id na seleção. */
internal fun toggleSelectedId(selected: SnapshotStateList<String>, id: String) {
    // remove returns false when the id is absent, and only then is it added. Each call therefore
    // flips membership and never creates a duplicate.
    if (!selected.remove(id)) selected.add(id)
}
