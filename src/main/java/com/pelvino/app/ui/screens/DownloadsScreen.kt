package com.pelvino.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.data.db.DownloadEntity
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.EmptyState

/** Aba Downloads: todos os downloads, do mais novo pro mais antigo. */
@Composable
fun DownloadsScreen(main: MainViewModel, pad: PaddingValues) {
    val context = LocalContext.current
    val downloads by remember { main.graph.downloads.all }.collectAsState(initial = emptyList())
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = pad) {
        item {
            Text(
                "Downloads",
                modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 12.dp),
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        if (downloads.isEmpty()) {
            item { EmptyState("Nenhum download", "As músicas e vídeos que você baixar aparecem aqui.") }
        }
        items(count = downloads.size, key = { downloads[it].id }) { i ->
            DownloadItem(i, downloads, context, main)
        }
    }
}

/** Toque num download: o arquivo pronto abre no app que o Android escolher. */
internal fun downloadEntityAction(d: DownloadEntity, context: Context): () -> Unit = {
    val uri = d.fileUri
        ?: TODO("Downloads: options sheet, queue, native and yt-dlp engines, notifications, Downloads screen, offline")
    val open = Intent(Intent.ACTION_VIEW)
        .setDataAndType(Uri.parse(uri), if (d.isVideo) "video/*" else "audio/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(open)
}

/** Menu da faixa do download (a cópia leva a Uri do arquivo baixado). */
internal fun trackOpenAction(main: MainViewModel, track: Track): () -> Unit = { main.openTrackMenu(track) }
