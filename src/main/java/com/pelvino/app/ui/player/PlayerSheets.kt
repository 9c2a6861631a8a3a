/*
 * Compose bottom sheets for the player: a queue editor, a sleep timer picker and a lyrics viewer.
 * Each sheet collects a state flow from MainViewModel with collectAsState and recomposes when it
 * emits. Taps are handed back to the view model or its player. The sleep sheet also calls
 * onDismiss itself after a choice, while the queue sheet closes only through the sheet's own
 * dismiss request. The lyrics sheet loads its lines per track in a coroutine and moves its list to
 * follow the playback position.
 */
package com.pelvino.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.LyricLine
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.NameDialog
import com.pelvino.app.ui.theme.Cores

/** Fila de reprodução: rolagem até a música atual, pular, subir, tirar, e salvar a fila como playlist. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueSheet(main: MainViewModel, onDismiss: () -> Unit) {
    val p by main.playerState.collectAsState()
    // The index can be below zero, so it is clamped to 0 before use. It sets only the first
    // visible row when the list state is first remembered, so later track changes do not scroll
    // the queue.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = maxOf(p.index, 0))
    // When set, this flag shows the naming dialog. Confirming saves the queue under the typed name
    // and clears the flag; cancelling just clears it.
    var saving by remember { mutableStateOf(false) }
    if (saving) NameDialog(
        "Salvar fila como playlist", "",
        { saving = false },
        { name -> main.saveQueueAsPlaylist(name); saving = false },
    )
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Cores.superficie) {
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Fila", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
            Text("${p.queue.size} músicas", color = Cores.textoFraco, style = MaterialTheme.typography.bodyMedium)
            // Saving is disabled while the queue is empty, so an empty playlist cannot be created
            // from here.
            TextButton(onClick = { saving = true }, enabled = p.queue.isNotEmpty(), content = PlayerSheetsSaveButton)
        }
        // aspectRatio(0.8f) makes the list height equal to its width divided by 0.8. For example,
        // a 360dp-wide sheet gets a 450dp-tall list.
        LazyColumn(Modifier.fillMaxWidth().aspectRatio(0.8f), listState) {
            // Keys must be unique in a LazyColumn. Prefixing the position keeps them unique when
            // the same track id appears twice in the queue. Because the position is part of the
            // key, moving or removing a row changes the keys of the rows it passes.
            itemsIndexed(p.queue, key = { i, t -> "$i-${t.id}" }) { i, track ->
                val current = i == p.index
                Row(
                    Modifier.fillMaxWidth()
                        .background(if (current) Cores.superficie2 else Cores.superficie)
                        .clickable(onClick = SkipToQueueItem(main, i))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(track.title, color = if (current) Cores.acento else Cores.texto,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(track.artist, color = Cores.textoFraco, maxLines = 1)
                    }
                    // Subir uma posição (a primeira não sobe) e tirar da fila.
                    if (i > 0) IconButton(onClick = MoveQueueItemUp(main, i), content = PlayerSheetsArrowUp)
                    IconButton(onClick = RemoveQueueItem(main, i), content = PlayerSheetsRemoveIcon)
                }
            }
            // This trailing item comes after every queue row, so the last track is not hidden
            // behind the navigation bar.
            item(content = PlayerSheetsNavSpacer)
        }
    }
}

/** Escolhe quando a reprodução para (timer pra dormir), ou desliga o timer ativo. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SleepSheet(main: MainViewModel, onDismiss: () -> Unit) {
    val p by main.playerState.collectAsState()
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Cores.superficie) {
        Text("Timer pra dormir", Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            style = MaterialTheme.typography.headlineSmall)
        // A sleepAt value above zero marks a running timer. The countdown line and the cancel
        // option below appear only in that case.
        if (p.sleepAt > 0) {
            Text("Desliga em ${sleepLabel(p.sleepAt)}", Modifier.padding(horizontal = 20.dp),
                color = Cores.acento)
        }
        // Each minutes value goes straight to sleepIn. The -1 entry is paired with the
        // end-of-track label instead of a duration.
        for ((minutes, label) in listOf(
            15 to "15 minutos", 30 to "30 minutos", 45 to "45 minutos",
            60 to "1 hora", 90 to "1 hora e meia", -1 to "No fim desta música",
        )) {
            Text(label, Modifier
                .fillMaxWidth()
                .clickable { main.player.sleepIn(minutes); onDismiss() }
                .padding(horizontal = 20.dp, vertical = 14.dp),
                style = MaterialTheme.typography.bodyLarge)
        }
        // Passing 0 to sleepIn is the cancel action. It is offered only while a timer is running.
        if (p.sleepAt > 0) Text("Desligar timer", Modifier
            .fillMaxWidth()
            .clickable { main.player.sleepIn(0); onDismiss() }
            .padding(horizontal = 20.dp, vertical = 14.dp),
            color = Cores.erro, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.navigationBarsPadding().height(24.dp))
    }
}

/** Letra da música, com rolagem. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LyricsSheet(main: MainViewModel, track: Track, onDismiss: () -> Unit) {
    // Keying on the track id resets the lines to null when the track changes, so the loading
    // spinner shows again instead of the old track's lyrics.
    var lines by remember(track.id) { mutableStateOf<List<LyricLine>?>(null) }
    // The effect is keyed on the same id, so a lookup still running for the previous track is
    // cancelled before the new one starts.
    LaunchedEffect(track.id) { lines = main.graph.lyrics.find(track) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val listState = rememberLazyListState()
    val position by main.player.position.collectAsState()
    // Copying the value into a local val allows null checks and smart casts, which a delegated var
    // does not allow.
    val loaded = lines
    // The lyrics count as synced only when the first line has a non-negative time. A null or empty
    // list gives false.
    val synced = loaded?.firstOrNull()?.timeMs?.let { it >= 0 } ?: false
    // Linha cantada agora (rolagem acompanha a reprodução nas letras sincronizadas)
    val activeIndex = loaded?.let {
        // This relies on the lines being in ascending time order. The 300 ms lead marks a line
        // slightly early: a line at 10000 ms becomes active once position reaches 9700. Before the
        // first line starts, or for unsynced lyrics, the index is -1.
        if (synced) it.indexOfLast { line -> line.timeMs <= position + 300 } else -1
    } ?: -1
    LaunchedEffect(activeIndex) {
        // Keeps two lines of context above the active one. For example, index 5 scrolls to item 3;
        // indices -1 to 2 (back near the start) scroll to the top.
        listState.animateScrollToItem((activeIndex - 2).coerceAtLeast(0))
    }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = Cores.superficie) {
        Column(Modifier.padding(horizontal = 24.dp)) {
            Text(track.title, style = MaterialTheme.typography.titleLarge,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, color = Cores.textoFraco, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
        }
        Spacer(Modifier.height(12.dp))
        val data = lines
        // Three states are shown: null means the lookup is still running (spinner), an empty list
        // means no lyrics were found, and anything else becomes a list. The list uses
        // aspectRatio(0.75f), so a 360dp-wide sheet gives it 480dp of height.
        when {
            data == null -> Box(Modifier.fillMaxWidth().height(200.dp), Alignment.Center) {
                CircularProgressIndicator(color = Cores.acento)
            }
            data.isEmpty() -> Text("Letra não encontrada pra essa música.",
                Modifier.padding(24.dp).height(160.dp), color = Cores.textoFraco)
            else -> LazyColumn(Modifier.fillMaxWidth().aspectRatio(0.75f), listState) {
                // Linhas já cantadas apagadas, a atual em destaque; só as sincronizadas levam ao ponto tocado.
                itemsIndexed(data) { i, _ -> with(LyricLineContent(data, activeIndex, synced, main)) { invoke(i) } }
                // This extra space after the last line keeps the final lyric off the sheet's
                // bottom edge.
                item { Spacer(Modifier.height(32.dp)) }
            }
        }
    }
}
