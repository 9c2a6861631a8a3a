/*
 * Provides the download options bottom sheet and two helpers. DownloadOptionsSheet builds
 * per-request state: options from the Prefs defaults, the cut toggle, and details for a single
 * YouTube track fetched in an effect. It then derives the duration and the selectable heights and
 * passes all of it to DownloadSheetContent inside a ModalBottomSheet. Input is a styled one-line
 * text field. onDownloadClick enqueues the chosen tracks with the current options and then
 * dismisses. The file-level opt-in covers the experimental Material3 sheet APIs.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.pelvino.app.ui.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.Details
import com.pelvino.app.data.Track
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.DownloadRequest
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.theme.Cores

/**
 * Sheet de download que o GlobalSheets abre: monta os estados e mostra [DownloadSheetContent]
 * (áudio/vídeo, formatos, qualidade, capa, legendas, SponsorBlock, aria2c e trecho).
 */
@Composable
internal fun DownloadOptionsSheet(model: MainViewModel, request: DownloadRequest, onDismiss: () -> Unit) {
    val prefs = model.graph.prefs
    // singleOrNull is null for zero tracks or for several, so details are fetched only for exactly
    // one track.
    val single = request.tracks.singleOrNull()
    // Links de fora ("ext-") não são do YouTube: sem detalhes, sem SponsorBlock.
    val isYouTube = request.tracks.all { !it.id.startsWith("ext-") }
    // The state is keyed on request, so a new request resets the options to the Prefs defaults.
    // Edits survive recomposition only.
    val opts = remember(request) { mutableStateOf(DownloadOptions.defaults(prefs)) }
    val showCut = remember(request) { mutableStateOf(false) }
    val details = remember(request) { mutableStateOf<Details?>(null) }
    // Starts true only when the effect below will fetch, and that fetch turns it false. In every
    // other case it stays false.
    val loadingDetails = remember(request) { mutableStateOf(single != null && isYouTube) }
    LaunchedEffect(request) {
        if (single != null && isYouTube) {
            // A failed fetch leaves details null, and the sheet falls back to the track's own
            // duration and to the default heights.
            details.value = runCatching { model.graph.youtube.details(single.id) }.getOrNull()
            loadingDetails.value = false
        }
    }
    // Heights below 144 are dropped, and each remaining one is paired with its video bytes plus
    // the best audio bytes. For example, 720 with 40 MB of video and 4 MB of audio gives 720 to 44
    // MB. No details, or nothing left after the filter, gives defaultHeights with 0 bytes each.
    val d = details.value
    // The duration comes from the details, then from the single track, and is 0 for a batch
    // without details.
    val durationSec = d?.track?.durationSec ?: single?.durationSec ?: 0L
    // Alturas do vídeo com o tamanho aproximado (vídeo + melhor áudio); sem detalhes, as padrão.
    val heights = d?.videoQualities?.filter { it.height >= 144 }
        ?.map { it.height to it.approxBytes + d.bestAudioBytes }
        ?.ifEmpty { null }
        ?: defaultHeights.map { it to 0L }
    val content = DownloadSheetContent(
        opts, isYouTube, single, showCut, details, request, model, onDismiss,
        durationSec, loadingDetails, heights,
    )
    // skipPartiallyExpanded makes the sheet open fully instead of stopping at half height.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Cores.superficie,
    ) {
        // Calls content's invoke inside the sheet's content lambda.
        with(content) { invoke() }
    }
}

/** Campo de texto de uma linha, com dica quando vazio e texto de apoio embaixo. */
@Composable
internal fun Input(
    value: String,
    onChange: (String) -> Unit,
    height: Int = 48,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isError: Boolean = false,
    supporting: String = "",
    hint: String = "",
) {
    Column {
        BasicTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Cores.superficie2)
                .border(1.dp, if (isError) Cores.erro else Cores.borda, RoundedCornerShape(12.dp)),
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = Cores.texto),
            keyboardOptions = keyboardOptions,
            singleLine = true,
            cursorBrush = SolidColor(Cores.acento),
            decorationBox = { campo ->
                Box(Modifier.padding(horizontal = 14.dp), contentAlignment = Alignment.CenterStart) {
                    // The hint and the field share one box, so the hint sits under the cursor
                    // until the first character is typed.
                    if (value.isEmpty()) Text(hint, color = Cores.textoApagado, style = MaterialTheme.typography.bodyLarge)
                    campo()
                }
            },
        )
        // An empty supporting text adds no row. isError changes both this text and the border to
        // the error colour.
        if (supporting.isNotEmpty()) {
            Text(
                supporting, Modifier.padding(start = 4.dp, top = 4.dp),
                color = if (isError) Cores.erro else Cores.textoFraco,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Botão "Baixar" da outra versão do sheet: um item só baixa a faixa detalhada (quando carregou),
 * um lote baixa todas as faixas do pedido, com as opções escolhidas.
 */
internal fun onDownloadClick(
    track: Track,
    request: DownloadRequest,
    model: MainViewModel,
    onDismiss: () -> Unit,
    opts: MutableState<DownloadOptions>,
    mixTrack: MutableState<Track?>,
    totalBytes: MutableState<Long>,
) {
    // A request with more than one track enqueues all of them. Otherwise the single entry is
    // mixTrack when set, else track. For example, 3 requested tracks give 3 downloads.
    val tracks = if (request.tracks.size > 1) request.tracks else listOf(mixTrack.value ?: track)
    // opts.value is read at click time, so the latest choices in the sheet are used, and the
    // enqueue happens before the sheet closes.
    model.enqueue(tracks, opts.value)
    onDismiss()
}
