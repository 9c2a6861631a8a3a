/*
 * Builds the scrollable body of the download bottom sheet, where the user picks audio or video,
 * format, quality, extras and an optional cut range, then enqueues either one track or a whole
 * request. Every choice is written back into the hoisted optsState as a new DownloadOptions copy,
 * so each click recomposes the sheet and the caller keeps the chosen options. The loaded details,
 * the loading flag and the cut toggle also come in as MutableState objects owned by the caller.
 * When details are present, they take priority over the passed track for the title, the artist,
 * playback and the enqueued item. The download button sends the tracks and the final options to
 * MainViewModel.enqueue and then calls onDismiss.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.ContentCut
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.Details
import com.pelvino.app.data.Track
import com.pelvino.app.data.formatBytes
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.DownloadRequest
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.Pill
import com.pelvino.app.ui.theme.Cores

/** Conteúdo do sheet de download (escopo do ColumnScope do ModalBottomSheet). */
internal class DownloadSheetContent(
    private val optsState: MutableState<DownloadOptions>,
    private val isYouTube: Boolean,
    private val single: Track?,
    private val showCutState: MutableState<Boolean>,
    private val detailsState: MutableState<Details?>,
    private val request: DownloadRequest,
    private val model: MainViewModel,
    private val onDismiss: () -> Unit,
    private val durationSec: Long,
    private val loadingDetailsState: MutableState<Boolean>,
    private val heights: List<Pair<Int, Long>>,
) {
    /**
     * Declared as an operator extension on ColumnScope, so the sheet can call an instance like a
     * function from inside its own column content.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Delegating through the state objects makes every assignment below, such as opts =
        // opts.copy(...), a state write. That write recomposes whoever reads it. Only opts and
        // showCut are written here, so only those two are declared with var.
        var opts by optsState
        val details by detailsState
        val loadingDetails by loadingDetailsState
        var showCut by showCutState

        // The download button sits inside this scrolling column as its last child, so on short
        // screens the user scrolls down to reach it. navigationBarsPadding keeps the bottom edge
        // clear of the system navigation bar.
        Column(Modifier.verticalScroll(rememberScrollState()).navigationBarsPadding().padding(bottom = 16.dp)) {
                Row(
                    Modifier.padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Thumbnail fallback order: the single track's own thumb first, then the thumb
                    // from the loaded details, then the first track of the request. In a
                    // multi-track request, single is null, so the request's first track supplies
                    // the artwork.
                    val thumb = single?.thumb
                        ?: details?.track?.thumb
                        ?: request.tracks.firstOrNull()?.thumb
                    Artwork(thumb, Modifier.size(60.dp), RoundedCornerShape(12.dp))
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        // For a single track, the title from the loaded details wins over the
                        // title passed in. Note that this is the opposite order from the thumbnail
                        // above. For a multi-track request, the request's own title is shown.
                        Text(
                            if (single != null) details?.track?.title ?: single.title
                            else request.title,
                            style = MaterialTheme.typography.titleMedium, maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // In multi-track mode, this line states the track count and reminds the
                        // user that one set of options applies to all of them. For example, a
                        // request with 12 tracks reads "12 faixas, mesmas opções pra todas".
                        Text(
                            if (single != null) details?.track?.artist ?: single.artist
                            else "${request.tracks.size} faixas, mesmas opções pra todas",
                            style = MaterialTheme.typography.bodyMedium,
                            color = Cores.textoFraco, maxLines = 1
                        )
                    }
                    // The play shortcut appears only when all three conditions hold: the request
                    // lets the user choose a format, there is exactly one track, and the source is
                    // YouTube.
                    if (request.chooseFormat && single != null && isYouTube) {
                        // Plays the details track if details have loaded, otherwise the passed
                        // track. It then closes the sheet, so nothing gets enqueued.
                        IconButton(onClick = {
                            model.play(listOf(details?.track ?: single)); onDismiss()
                        }) {
                            Icon(
                                Icons.Rounded.PlayArrow, "Tocar",
                                tint = Cores.acento, modifier = Modifier.size(30.dp)
                            )
                        }
                    }
                }

                // The audio/video switch. The two pills are mutually exclusive because both read
                // the same opts.video flag. Each one takes half the row through weight(1f).
                Row(
                    Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Pill(
                        "Áudio", !opts.video, { opts = opts.copy(video = false) },
                        Modifier.weight(1f)
                    )
                    Pill(
                        "Vídeo", opts.video, { opts = opts.copy(video = true) },
                        Modifier.weight(1f)
                    )
                }

                // The audio branch shows the container choice, then either the MP3 bitrate picker
                // or a note about the best available audio.
                if (!opts.video) {
                    Label("Formato")
                    Chips {
                        // The first item of each pair is the id stored in opts.audioFormat, and
                        // the second is the label the user sees. A pill counts as selected when
                        // its id equals the stored format.
                        listOf("m4a" to "M4A (padrão)", "mp3" to "MP3", "opus" to "Opus", "original" to "Original")
                            .forEach { (id, label) ->
                                Pill(
                                    label, opts.audioFormat == id,
                                    { opts = opts.copy(audioFormat = id) }
                                )
                            }
                    }
                    // The bitrate chips appear only for MP3. For every other format, the
                    // best-audio note from the details is shown instead, and only when the details
                    // report a bitrate above zero.
                    if (opts.audioFormat == "mp3") {
                        Label("Qualidade")
                        Chips {
                            // Quality ids 0, 1 and 2 map to 320, 192 and 128 kbps, which is what
                            // opts.audioKbps stores.
                            listOf(0 to "Alta (320k)", 1 to "Média (192k)", 2 to "Baixa (128k)")
                                .forEach { (id, label) ->
                                    val kbps = when (id) {
                                        0 -> 320
                                        1 -> 192
                                        else -> 128
                                    }
                                    // Estimativa pelo bitrate e pela duração da faixa
                                    val fileMb = if (single == null) 0L
                                    else durationSec * kbps / 8 / 1000
                                    // The size estimate uses integer division. For example, a
                                    // 180-second track at 320 kbps gives 180*320/8/1000 = 7, so
                                    // the label reads "≈ 7 MB". A 20-second track at 128 kbps
                                    // gives 0, so only the plain label is shown. With several
                                    // tracks, single is null, so every estimate is 0 and no size
                                    // appears.
                                    Pill(
                                        if (fileMb > 0) "$label · ≈ $fileMb MB" else label,
                                        opts.audioKbps == kbps, {
                                            opts = opts.copy(audioKbps = kbps)
                                        }
                                    )
                                }
                        }
                    } else details?.takeIf { it.bestAudioKbps > 0 }?.let {
                        // Shows the highest audio bitrate and its byte size as reported by the
                        // loaded details. The size is formatted by formatBytes.
                        Text(
                            "Melhor áudio disponível: ~${it.bestAudioKbps} kbps · " +
                                formatBytes(it.bestAudioBytes),
                            style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
                        )
                    }
                } else {
                    // The video branch. The quality chips are replaced by a spinner while
                    // loadingDetails is true. Once it turns false, "Melhor" is shown followed by
                    // one chip per entry in heights.
                    Label("Qualidade")
                    if (loadingDetails) {
                        Row(
                            Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            CircularProgressIndicator(
                                Modifier.size(16.dp), color = Cores.acento,
                                strokeWidth = 2.dp
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                "Vendo as qualidades desse vídeo...",
                                style = MaterialTheme.typography.bodyMedium,
                                color = Cores.textoFraco
                            )
                        }
                    } else Chips {
                        // videoHeight 0 means "best". Every other value is a height in pixels
                        // taken from `heights`.
                        Pill(
                            "Melhor", opts.videoHeight == 0,
                            { opts = opts.copy(videoHeight = 0) }
                        )
                        // Each entry pairs a height with an estimated byte size. A size of 0 or
                        // less drops the size from the label, so (720, 0) shows just "720p".
                        heights.forEach { (h, bytes) ->
                            Pill(
                                if (bytes > 0) "${h}p · ≈ ${formatBytes(bytes)}" else "${h}p",
                                opts.videoHeight == h,
                                { opts = opts.copy(videoHeight = h) }
                            )
                        }
                    }
                    // The video container choice. The stored id is "mp4", "mkv" or "auto",
                    // compared against opts.videoContainer.
                    Label("Formato")
                    Chips {
                        listOf("mp4" to "MP4", "mkv" to "MKV", "auto" to "Auto").forEach { (id, label) ->
                            Pill(
                                label, opts.videoContainer == id,
                                { opts = opts.copy(videoContainer = id) }
                            )
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))
                // A single switch drives both embedThumb and embedTags, setting them to the same
                // value. The displayed on/off state reads embedThumb only.
                Toggle(
                    "Capa e informações", opts.embedThumb,
                    { opts = opts.copy(embedThumb = it, embedTags = it) })

                // The subtitles option is offered only in video mode.
                if (opts.video) Toggle(
                    "Legendas (pt/en)", opts.embedSubs,
                    { opts = opts.copy(embedSubs = it) })

                // The same sponsorBlock flag is shown in both modes. Only its label changes:
                // sponsor segments for video, non-music parts for audio. It appears only for
                // YouTube sources.
                if (isYouTube) Toggle(
                    if (opts.video) "Pular merchan (SponsorBlock)"
                    else "Pular partes sem música",
                    opts.sponsorBlock, { opts = opts.copy(sponsorBlock = it) })

                Toggle(
                    "Download acelerado (aria2c)", opts.aria2,
                    { opts = opts.copy(aria2 = it) })

                // Cutting a section is offered only for a single track. Multi-track requests never
                // see the range fields.
                if (single != null) {
                    // The whole row acts as a toggle for showCut. The scissors icon takes the
                    // accent colour while the section is open.
                    Row(
                        Modifier.fillMaxWidth().clickable { showCut = !showCut }
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Rounded.ContentCut, null, Modifier.size(20.dp),
                            tint = if (showCut) Cores.acento else Cores.textoFraco
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            "Baixar só um trecho",
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                    AnimatedVisibility(visible = showCut) {
                        // This local helper builds each time field. The field is marked as an
                        // error, with a format hint underneath, whenever
                        // DownloadOptions.isValidTime rejects the current text. When the text is
                        // valid, the supporting text is empty.
                        @Composable
                        fun timeField(value: String, onChange: (String) -> Unit) =
                            Input(
                                value, onChange, height = 48,
                                keyboardOptions = KeyboardOptions(
                                    capitalization = KeyboardCapitalization.None,
                                    keyboardType = KeyboardType.Text
                                ),
                                isError = !DownloadOptions.isValidTime(value),
                                supporting = if (!DownloadOptions.isValidTime(value)) "1:23 ou 1:23:45 (dígitos e ':')" else "", hint = "0:00"
                            )

                        Column(
                            Modifier.padding(horizontal = 20.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // The instruction states that leaving a field empty takes the whole
                            // track.
                            Text(
                                "Informe o início e o fim (m:ss ou h:mm:ss). " +
                                    "Deixe vazio pra pegar tudo.",
                                style = MaterialTheme.typography.bodySmall,
                                color = Cores.textoFraco
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Each field writes back through opts.withRange, passing only the
                                // edited end of the range. The start field passes start, and the
                                // end field passes end.
                                Box(Modifier.weight(1f)) { timeField(
                                    opts.rangeStart, { s ->  opts = opts.withRange(start = s) }
                                ) }
                                Text(
                                    "até",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = Cores.textoFraco
                                )
                                Box(Modifier.weight(1f)) { timeField(
                                    opts.rangeEnd, { e ->  opts = opts.withRange(end = e) }
                                ) }
                            }
                        }
                    }
                }
            // The button's enabled check reads opts.range even while the cut section is collapsed.
            // The onClick handler blanks the range only in the copy it enqueues.
            Button(
                onClick = {
                    val finalOpts = opts.let {
                        // With the cut section collapsed, the range is blanked in the copy that
                        // gets enqueued. Typed times are kept in opts for when the section is
                        // reopened.
                        if (showCut) it
                        else it.copy(
                            range = "",
                        )
                    }
                    model.enqueue(
                        (details?.takeIf { single != null })?.let { listOf(it.track) }
                            ?: request.tracks, finalOpts
                    )
                    onDismiss()
                }, Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)
                    .height(54.dp),
                enabled = DownloadOptions.isValidTime(opts.range),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Cores.acento, contentColor = Color.White
                )
            ) {
                Icon(Icons.Rounded.CloudDownload, null)
                Spacer(Modifier.width(8.dp))
                // The label follows the request size first. With more than one track it shows the
                // count. Otherwise it says video or audio according to opts.video.
                Text(
                    if (request.tracks.size > 1) "Baixar ${request.tracks.size} faixas"
                    else if (opts.video) "Baixar vídeo" else "Baixar áudio",
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
    }
}
