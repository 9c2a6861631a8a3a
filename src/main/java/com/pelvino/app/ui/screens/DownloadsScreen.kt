/*
 * Lists every download from the repository's `all` flow and gives each row its status line and
 * actions. DownloadsScreen collects that flow into a LazyColumn keyed by download id, and each row
 * is drawn by DownloadItem, which receives the index and the whole list. downloadEntityAction
 * turns a download that has a file into one-track playback on the app-wide player. DownloadStatus
 * shows the stage, progress or error for a row, and launches retry and delete on the app scope.
 * trackOpenAction opens the track menu.
 */
package com.pelvino.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.Track
import com.pelvino.app.data.formatBytes
import com.pelvino.app.data.db.DownloadEntity
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.EmptyState
import com.pelvino.app.ui.theme.Cores
import kotlinx.coroutines.launch

/** Aba Downloads: todos os downloads, do mais novo pro mais antigo. */
@Composable
fun DownloadsScreen(main: MainViewModel, pad: PaddingValues) {
    val context = LocalContext.current
    // remember keeps the same Flow across recompositions so collection does not restart. The list
    // starts empty until the first emission, so the empty state appears until the data arrives.
    val downloads by remember { main.graph.downloads.all }.collectAsState(initial = emptyList())
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = pad) {
        item {
            Text(
                "Downloads",
                modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 12.dp),
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        // The heading item stays even when the list is empty; with a count of 0, the items call
        // below adds nothing.
        if (downloads.isEmpty()) {
            item { EmptyState("Nenhum download", "As músicas e vídeos que você baixar aparecem aqui.") }
        }
        // Keys are download ids, so a row keeps its state when the list reorders. LazyColumn
        // requires these keys to be unique within the list.
        items(count = downloads.size, key = { downloads[it].id }) { i ->
            DownloadItem(i, downloads, context, main)
        }
    }
}

/**
 * Toque num download: o arquivo pronto toca no player do app (um link de arquivo não pode sair
 * pra outro app); um que ainda não terminou não faz nada.
 */
internal fun downloadEntityAction(d: DownloadEntity, context: Context): () -> Unit = action@{
    // The action returns early when fileUri is null. Otherwise the player found through
    // applicationContext gets a one-item list holding a copy of the stored track with localUri set
    // to that Uri, so d.track itself is left unchanged.
    val uri = d.fileUri ?: return@action
    (context.applicationContext as PelvinoApp).graph.player.play(listOf(d.track.copy(localUri = uri)))
}

/** Embaixo da linha: etapa e progresso, o erro com "Tentar de novo", e apagar. */
@Composable
internal fun DownloadStatus(d: DownloadEntity, main: MainViewModel) {
    // This single repository handles both the retry and the delete buttons below.
    val repo = main.graph.downloads
    Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // status is a plain string: "done" and "error" get their own lines, and any other
            // value falls to the progress branch. In the "done" line, listOfNotNull drops
            // whichever of label, size text or error is null before joining the rest with " · ".
            when (d.status) {
                "done" -> Text(
                    listOfNotNull(d.label, formatBytes(d.sizeBytes), d.error).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco,
                )
                "error" -> Text(
                    "Falhou: ${d.error}", style = MaterialTheme.typography.bodySmall, color = Cores.erro, maxLines = 3,
                )
                else -> {
                    // The percentage appears only when status is "active". progress is read as a
                    // fraction and toInt truncates, so 0.425 prints 42%.
                    Text(
                        "${d.label} · ${d.stage}" + if (d.status == "active") " · ${(d.progress * 100).toInt()}%" else "",
                        style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco,
                    )
                    // The bar is drawn for any status other than done or error, even when no
                    // percentage is printed.
                    LinearProgressIndicator(
                        progress = { d.progress }, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        color = Cores.acento,
                    )
                }
            }
        }
        // Retry and delete run on graph.appScope rather than a scope remembered here, so leaving
        // composition does not cancel them.
        if (d.status == "error") IconButton(onClick = { main.graph.appScope.launch { repo.retry(d.id) } }) {
            Icon(Icons.Rounded.Refresh, "Tentar de novo", tint = Cores.acento)
        }
        // Delete is offered in every status, including while a download is still in progress.
        IconButton(onClick = { main.graph.appScope.launch { repo.delete(d.id) } }) {
            Icon(Icons.Rounded.Delete, "Apagar download", tint = Cores.textoFraco)
        }
    }
}

/** Menu da faixa do download (a cópia leva a Uri do arquivo baixado). */
internal fun trackOpenAction(main: MainViewModel, track: Track): () -> Unit = { main.openTrackMenu(track) }
