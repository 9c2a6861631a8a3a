/*
 * Shows the app's bottom sheets and the small controls they share, all driven by state held in
 * MainViewModel. GlobalSheets watches nullable state for a track menu, a download request and a
 * playlist target, plus a flag for the equalizer, and shows a sheet whenever one is set. Each
 * sheet's dismiss callback clears that state again. The track menu opens other sheets by writing
 * to the same state, for example setting addToPlaylist to open the playlist sheet. The download
 * sheet fetches details for a single track, keeps the chosen DownloadOptions in local state and
 * passes them to model.download when the button is pressed.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.pelvino.app.ui.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.OndemandVideo
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.ThumbDownOffAlt
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.Details
import com.pelvino.app.data.Track
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.DownloadRequest
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.screens.NameDialog
import com.pelvino.app.ui.theme.Cores
import com.pelvino.app.ui.video.VideoActivity

/**
 * Fallback video heights, highest first, used when no details are available. Each is paired with a
 * size of 0, so its chip shows no MB figure.
 */
internal val defaultHeights = listOf(2160, 1440, 1080, 720, 480, 360)

@Composable
fun GlobalSheets(main: MainViewModel) {
    // Each sheet stays up while its flow holds a value and goes away when null is written back. If
    // several flows are set at once, more than one sheet can be shown.
    main.menuTrack.collectAsState().value?.let { t -> TrackMenuSheet(main, t) { main.menuTrack.value = null } }
    main.downloadRequest.collectAsState().value?.let { r -> DownloadOptionsSheet(main, r) { main.downloadRequest.value = null } }
    main.addToPlaylist.collectAsState().value?.let { t -> AddToPlaylistSheet(main, t) { main.addToPlaylist.value = null } }
    // The equalizer is driven by a Boolean flag rather than a nullable value, so dismissing it
    // writes false.
    if (main.showEqualizer.collectAsState().value) {
        EqualizerSheet(main) { main.showEqualizer.value = false }
    }
}

/* ─── Menu da faixa ─────────────────────────────────────────────────────────── */

@Composable
private fun TrackMenuSheet(model: MainViewModel, track: Track, onDismiss: () -> Unit) {
    // Collected as state so the favourite label and the download or delete items recompose when
    // these id sets change.
    val favorites by model.favoriteIds.collectAsState()
    val downloaded by model.downloadedIds.collectAsState()
    val ctx = LocalContext.current
    val isFav = track.id in favorites
    // Id prefixes decide which items appear. "ext-" tracks lose the playlist, favourite, video,
    // share and dislike items. "dev-" tracks lose download, video, share and dislike, and never
    // count as downloaded.
    val isExternal = track.id.startsWith("ext-")
    val isLocal = track.id.startsWith("dev-")
    // A track counts as downloaded when it has a localUri or its id is in downloadedIds. In that
    // case "Baixar" is hidden and "Apagar do aparelho" is shown.
    val isDown = !isLocal && (track.localUri != null || track.id in downloaded)

    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Cores.superficie) {
        Row(
            Modifier.padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Artwork(track.thumb, Modifier.size(56.dp), RoundedCornerShape(10.dp))
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(track.title, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(track.artist, style = MaterialTheme.typography.bodyMedium, color = Cores.textoFraco, maxLines = 1)
            }
        }
        Spacer(Modifier.height(10.dp))
        // Every item calls onDismiss first, which clears menuTrack, and only then runs its action.
        // The playlist item hands off by setting addToPlaylist, which GlobalSheets renders as
        // AddToPlaylistSheet.
        MenuItem(Icons.Rounded.PlayArrow, "Tocar agora") { onDismiss(); model.playRadio(track) }
        MenuItem(Icons.Rounded.SkipNext, "Tocar a seguir") { onDismiss(); model.playNext(track) }
        MenuItem(Icons.AutoMirrored.Rounded.QueueMusic, "Adicionar à fila") { onDismiss(); model.addToQueue(listOf(track)) }
        if (!isExternal) MenuItem(Icons.AutoMirrored.Rounded.PlaylistAdd, "Adicionar à playlist") { onDismiss(); model.addToPlaylist.value = listOf(track) }
        if (!isExternal) MenuItem(
            if (isFav) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
            if (isFav) "Tirar das favoritas" else "Favoritar"
        ) { onDismiss(); model.toggleFavorite(track) }
        if (!isLocal && !isDown) MenuItem(Icons.Rounded.Download, "Baixar") { onDismiss(); model.download(listOf(track), track.title) }
        if (!isExternal && !isLocal) {
            MenuItem(Icons.Rounded.OndemandVideo, "Assistir o vídeo") {
                // Opens the online video for this id and title, starting at position 0.
                onDismiss(); VideoActivity.openOnline(ctx, track.id, track.title, 0L)
            }
            MenuItem(Icons.Rounded.Share, "Compartilhar link") { onDismiss(); model.share(ctx, track) }
        }
        if (!isExternal && !isLocal) {
            // The label switches between undoing and marking a dislike, depending on whether the
            // id is in dislikedIds when this composes.
            val disliked = track.id in model.dislikedIds.value
            MenuItem(Icons.Rounded.ThumbDownOffAlt, if (disliked) "Desfazer \"não curti\"" else "Não curti") {
                onDismiss(); model.toggleDislike(track)
            }
        }
        if (isDown) MenuItem(Icons.Rounded.DeleteOutline, "Apagar do aparelho") { onDismiss(); model.deleteFromDevice(track) }
        // navigationBarsPadding keeps the last item clear of the system navigation bar.
        Spacer(Modifier.navigationBarsPadding().height(16.dp))
    }
}

@Composable
private fun MenuItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The whole row is the click target. The icon passes a null content description, so only the
    // label text describes the action.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 22.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = Cores.textoFraco)
        Spacer(Modifier.width(18.dp))
        Text(label, style = MaterialTheme.typography.bodyLarge)
    }
}

/* ─── Diálogo de download ───────────────────────────────────────────────────── */

@Composable
private fun DownloadSheet(model: MainViewModel, request: DownloadRequest, onDismiss: () -> Unit) {
    // Download defaults are read from the app preferences.
    val prefs = model.graph.prefs
    // A request with exactly one track gets the detailed view: details fetch, time range and mode
    // in the header. With zero or several tracks this is null, and the subtitle falls back to
    // request.title.
    val track = request.tracks.singleOrNull()
    // Details are fetched only when no track in the request has an "ext-" id.
    val canAnalyze = request.tracks.all { !it.id.startsWith("ext-") }

    // All local state is keyed on request, so a new request resets the options to
    // DownloadOptions.defaults(prefs) and restarts the analysis.
    var opts by remember(request) { mutableStateOf(DownloadOptions.defaults(prefs)) }
    var info by remember(request) { mutableStateOf<Details?>(null) }
    // loading starts true only when a details fetch will run. Until it finishes, the button stays
    // disabled and reads "Analisando…".
    var loading by remember(request) { mutableStateOf(track != null && canAnalyze) }
    var working by remember(request) { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    LaunchedEffect(request) {
        if (track != null && canAnalyze) {
            // runCatching turns any failure of the details call into null. loading is cleared
            // either way, and a null info then shows the offline notice.
            info = runCatching { model.graph.youtube.details(track.id) }.getOrNull()
            loading = false
        }
    }

    val d = info
    // The duration is taken from the fetched details, else from the track, else 0. It feeds
    // wholeRange when the range toggle is switched on.
    val durationSec = d?.track?.durationSec ?: track?.durationSec ?: 0L
    // Each quality of at least 144 is paired with its approxBytes plus bestAudioBytes. For
    // example, 1080 with 50 MiB of video and 4 MiB of audio gives 1080 to 54 MiB. Missing details
    // or an empty filtered list fall back to defaultHeights.
    val heights = d?.videoQualities?.filter { it.height >= 144 }
        ?.map { it.height to it.approxBytes + d.bestAudioBytes }
        ?.ifEmpty { null }
        ?: defaultHeights.map { it to 0L }

    // Se a altura escolhida não está entre as disponíveis, troca pela maior que não a passa.
    LaunchedEffect(info) {
        // This runs on first composition and again whenever info changes. Example: a chosen 1440
        // with [1080, 720] available becomes 1080. A chosen 240 with nothing at or below it
        // becomes the smallest, 720. A videoHeight of 0 is left alone.
        val ok = heights.map { it.first }
        if (opts.video && opts.videoHeight != 0 && opts.videoHeight !in ok) {
            val h = ok.filter { it <= opts.videoHeight }.maxOrNull() ?: ok.minOrNull() ?: 0
            opts = opts.copy(videoHeight = h)
        }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Cores.superficie,
    ) {
        // For a single track, the video chip stays hidden while details load. Requests without a
        // single track always offer it.
        val videoAvailable = if (track != null) !loading else true
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 8.dp)
                .navigationBarsPadding(),
        ) {
            // Cabeçalho.
            Text(
                buildString {
                    append("Baixar")
                    // The mode suffix is shown only for single-track requests and follows
                    // opts.video.
                    if (track != null) append(" ·  ${if (opts.video) "vídeo" else "áudio"}")
                },
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                (track?.title ?: request.title) + (track?.artist?.let { "  ·  $it" } ?: ""),
                style = MaterialTheme.typography.bodySmall,
                color = Cores.textoFraco,
            )
            // The offline notice shows only after a finished single-track analysis that produced
            // no details. The chips then use the fallback heights.
            if (track != null && canAnalyze && !loading && info == null) {
                Text("Sem conexão com o YouTube, mostrando sugestões.",
                    style = MaterialTheme.typography.bodySmall, color = Cores.erro)
            }

            if (track != null && loading) {
                Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Cores.acento, strokeWidth = 2.dp,
                        modifier = Modifier.size(24.dp))
                }
            }

            // Trecho: janela de tempo, só com um único item.
            if (track != null) {
                Toggle("Só um trecho", opts.useRange) {
                    // Switching on fills range with DownloadOptions.wholeRange(durationSec).
                    // Switching off clears it.
                    opts = opts.copy(range = if (it) DownloadOptions.wholeRange(durationSec) else "")
                }
                if (opts.useRange) {
                    // Keyed on opts.range, so the fields re-read the stored range whenever it
                    // changes. For example, "0:30-1:45" gives start "0:30" and end "1:45". A range
                    // with no '-' puts the whole string in both fields.
                    var start by remember(request, opts.range) {
                        mutableStateOf(opts.range.substringBefore('-'))
                    }
                    var end by remember(request, opts.range) {
                        mutableStateOf(opts.range.substringAfter('-'))
                    }
                    fun apply() {
                        // The range keeps both ends as typed, so a half-typed end leaves the
                        // fields up; the button waits until the range passes isValidTime.
                        opts = opts.copy(range = "$start-$end")
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Each keystroke updates its own field, then writes both ends back into
                        // opts.range.
                        TimeField("Início", start, Modifier.weight(1f)) { start = it; apply() }
                        TimeField("Fim", end, Modifier.weight(1f)) { end = it; apply() }
                    }
                    Text(
                        "mm:ss ou hh:mm:ss   ·   W.mm:ss baixa W vídeos anteriores com esse trecho",
                        style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco,
                    )
                }
            }

            Label("Formato")
            Chips {
                FilterChip(!opts.video, { opts = opts.copy(video = false) }, { Text("Áudio") })
                // While the video chip is hidden, an earlier video choice in opts is not reset
                // here.
                if (videoAvailable) FilterChip(opts.video, { opts = opts.copy(video = true) }, { Text("Vídeo") })
            }

            if (opts.video) {
                Label("Qualidade")
                Chips {
                    // One chip per height, selected when it equals opts.videoHeight.
                    heights.forEach { (h, bytes) ->
                        FilterChip(opts.videoHeight == h, { opts = opts.copy(videoHeight = h) }, {
                            Text(buildString {
                                append(heightLabel(h))
                                // Integer division gives whole MiB, so 57_000_000 bytes shows "54
                                // MB". A size of 0 shows no figure.
                                if (bytes > 0) append(" · ${bytes / 1_048_576} MB")
                            })
                        })
                    }
                }
                Label("Formato do vídeo")
                Chips {
                    // The first value of each pair is stored in opts.videoContainer, and the
                    // second is the chip text.
                    listOf("auto" to "auto", "mp4" to "vídeo H.264", "mkv" to "mkv original").forEach { (v, name) ->
                        FilterChip(opts.videoContainer == v, { opts = opts.copy(videoContainer = v) }, { Text(name) })
                    }
                }
                Text(
                    "mkv traz as trilhas como vieram do YouTube; as telas do aparelho não abrem.",
                    style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco,
                )
            } else {
                Spacer(Modifier.height(6.dp))
                Label("Formato do áudio")
                Chips {
                    listOf("m4a" to "aac (.m4a)", "mp3" to "mp3", "opus" to "opus (.ogg)", "original" to "original")
                        .forEach { (v, name) ->
                            FilterChip(opts.audioFormat == v, { opts = opts.copy(audioFormat = v) }, { Text(name) })
                        }
                }
                Text(
                    "mp3 ou aac abrem em qualquer aparelho; opus e o original não convertem, vão como vieram.",
                    style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco,
                )
            }

            // opts.audioOnly is a DownloadOptions property, separate from the Formato chips. It
            // alone decides whether the cover and metadata toggles appear.
            if (opts.audioOnly) {
                Label("Capa e metadados")
                Toggle("Incorporar a capa", opts.embedThumb) { opts = opts.copy(embedThumb = it) }
                Toggle("Incorporar metadados", opts.embedTags) { opts = opts.copy(embedTags = it) }
            }

            Spacer(Modifier.height(20.dp))
            // Output needs cutting when a range is used on a single track, or when video is saved
            // as mkv.
            val clip = (track != null && opts.useRange) || (opts.video && opts.videoContainer == "mkv")
            // This reads as (single track and no range) or isValidTime(opts.range). So with no
            // single track, or with a range on, the button depends on the range text passing
            // isValidTime.
            val rangeOk = track != null && !opts.useRange || DownloadOptions.isValidTime(opts.range)
            // A single track is downloaded under its own title. Otherwise each track is downloaded
            // separately, with its own title and the same opts. The sheet then closes.
            Button(
                onClick = {
                    if (track != null) model.download(listOf(track), track.title, opts)
                    else request.tracks.forEach { model.download(listOf(it), it.title, opts) }
                    onDismiss()
                },
                enabled = !loading && !working && (!clip || rangeOk),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(14.dp),
            ) { Text(if (loading) "Analisando…" else "Baixar", fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * Heights of 2160 or more read "4K" (2400 also gives "4K"), 1440 to 2159 read "1440p", and
 * anything lower is shown as the number, e.g. "720p".
 */
internal fun heightLabel(h: Int): String = when {
    h >= 2160 -> "4K"; h >= 1440 -> "1440p"; else -> "${h}p"
}

/**
 * Maps an audio format value to a short hint. Any value other than m4a, mp3 or opus, including
 * "original", gets "sem converter".
 */
internal fun formatHint(f: String): String = when (f) {
    "m4a" -> "AAC"; "mp3" -> "compatível"; "opus" -> "leve"; else -> "sem converter"
}

@Composable
internal fun Label(text: String) {
    // Section headings are shown uppercased, with the same 20dp start inset as the chip rows.
    Text(text.uppercase(), color = Cores.textoFraco,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(top = 12.dp, start = 20.dp, bottom = 8.dp))
}

@Composable
internal fun Chips(content: @Composable () -> Unit) {
    // Chips scroll sideways, so a long list such as the heights stays on one line instead of
    // wrapping.
    Row(
        Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        content = { content() },
    )
}

@Composable
internal fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(horizontal = 20.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedThumbColor = Cores.fundo, checkedTrackColor = Cores.acento))
    }
}

@Composable
internal fun TimeField(label: String, value: String, modifier: Modifier, onChange: (String) -> Unit) {
    // isError shows the field in red whenever the text does not pass isValidTime, including while
    // it is still being typed.
    val ok = DownloadOptions.isValidTime(value)
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter { c -> c.isDigit() || c == ':' || c == '.' }.take(8)) },
        label = { Text(label) }, placeholder = { Text("mm:ss") }, modifier = modifier, singleLine = true,
        isError = !ok,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Cores.acento, cursorColor = Cores.acento, focusedLabelColor = Cores.acento
        ),
    )
}

/* ─── Adicionar à playlist ──────────────────────────────────────────────────── */

@Composable
private fun AddToPlaylistSheet(model: MainViewModel, tracks: List<Track>, onDismiss: () -> Unit) {
    val playlists by model.playlists.collectAsState()
    // Local flag for the name dialog. It is not keyed, so it lasts only while this sheet stays in
    // composition.
    var creating by remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Cores.superficie) {
        // The title mentions the track count when more than one track is being saved.
        Text(
            if (tracks.size == 1) "Adicionar à playlist" else "Salvar ${tracks.size} faixas em",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
        )
        Row(
            Modifier.fillMaxWidth().clickable { creating = true }.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(48.dp).clip(RoundedCornerShape(10.dp)).background(Cores.acento), Alignment.Center) {
                Icon(Icons.Rounded.Add, null, tint = Cores.fundo)
            }
            Spacer(Modifier.width(14.dp))
            Text("Nova playlist", style = MaterialTheme.typography.titleMedium)
        }
        // Tapping a playlist adds all the given tracks to it by id, then closes the sheet, which
        // clears addToPlaylist.
        playlists.forEach { p ->
            Row(
                Modifier.fillMaxWidth()
                    .clickable { model.addTracksToPlaylist(p.id, tracks); onDismiss() }
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Artwork(p.cover, Modifier.size(48.dp), RoundedCornerShape(10.dp))
                Spacer(Modifier.width(14.dp))
                Column {
                    Text(p.name, style = MaterialTheme.typography.titleMedium)
                    Text("${p.count} faixas", style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco)
                }
            }
        }
        Spacer(Modifier.navigationBarsPadding().height(24.dp))
    }
    if (creating) {
        // Cancelling only closes the dialog. Confirming creates the playlist with the entered name
        // and the tracks, then closes both the dialog and the sheet.
        NameDialog("Nova playlist", "", { creating = false }) {
            model.createPlaylist(it, tracks); creating = false; onDismiss()
        }
    }
}
