/*
 * Builds the settings page as one scrolling column of titled sections. Each row shows a Prefs
 * property as its current value and writes the picked value straight back in its callback. The
 * screen is redrawn after such a write because it collects prefs.version. Escolha draws each list
 * of choices as pills and marks the one equal to the stored value. Two buttons launch work in the
 * composition's coroutine scope: the app update check and the yt-dlp update, and an updating flag
 * disables the yt-dlp button while that update runs.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.pelvino.app.ui.LimparInstaladores
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Pill
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.sheets.Chips
import com.pelvino.app.ui.sheets.Label
import com.pelvino.app.ui.sheets.Toggle
import com.pelvino.app.ui.sheets.defaultHeights
import com.pelvino.app.ui.sheets.heightLabel
import com.pelvino.app.ui.theme.CorDestaque
import com.pelvino.app.ui.theme.Cores
import com.pelvino.app.ui.theme.FundoTema

/**
 * Ajustes: conta do YouTube Music, reprodução, padrões de download, aparência, atualizações do
 * app e do yt-dlp e limpeza de instaladores antigos. Cada escolha grava direto em Prefs.
 */
@Composable
fun SettingsScreen(main: MainViewModel, pad: PaddingValues, onBack: () -> Unit) {
    // Jobs launched from the buttons belong to this composition and are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    // This screen only sets the flag to true; the state object itself is handed to updateYtDlp.
    val updating = remember { mutableStateOf(false) }
    val prefs = main.graph.prefs
    // Prefs are plain reads; reading version here recomposes the screen after every change.
    prefs.version.collectAsState().value
    // The padding is applied before verticalScroll, so the insets in pad stay outside the
    // scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(pad)
            .verticalScroll(rememberScrollState()),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Voltar")
            }
            Text("Ajustes", style = MaterialTheme.typography.headlineSmall)
        }

        SectionTitle("Conta")
        YtmAccountSettings(main)

        SectionTitle("Reprodução")
        // Escolha compares with ==, so a stored value that matches none of the keys, such as an
        // unknown string, leaves every pill unmarked.
        Escolha("Qualidade ao transmitir", listOf("alta" to "Alta", "economia" to "Economia"), prefs.streamQuality) {
            prefs.streamQuality = it
        }
        Toggle("Rádio automático", prefs.autoRadio) { prefs.autoRadio = it }
        Toggle("Tocar pelo yt-dlp", prefs.preferYtDlpPlayback) { prefs.preferYtDlpPlayback = it }
        Toggle("Modo offline", prefs.offlineMode) { prefs.offlineMode = it }
        // Uses the same defaultHeights as the download height below, but without the 0 "Melhor"
        // entry.
        Escolha("Altura do vídeo online", defaultHeights.map { it to heightLabel(it) }, prefs.onlineVideoHeight) {
            prefs.onlineVideoHeight = it
        }

        SectionTitle("Downloads")
        Toggle("Perguntar a cada download", prefs.askEveryTime) { prefs.askEveryTime = it }
        Escolha(
            "Formato do áudio",
            listOf("mp3" to "MP3", "m4a" to "M4A", "opus" to "OPUS", "original" to "Original"),
            prefs.audioFormat,
        ) { prefs.audioFormat = it }
        // Options are Ints, so a tap on "192 kbps" stores 192, and the pill is marked only when
        // audioKbps equals one of the four listed values.
        Escolha("Qualidade do MP3", listOf(128, 192, 256, 320).map { it to "$it kbps" }, prefs.audioKbps) {
            prefs.audioKbps = it
        }
        // The list is 0 followed by defaultHeights, so a stored 0 marks "Melhor".
        Escolha(
            "Altura do vídeo",
            listOf(0 to "Melhor") + defaultHeights.map { it to heightLabel(it) },
            prefs.videoHeight,
        ) { prefs.videoHeight = it }
        Escolha("Formato do vídeo", listOf("mp4" to "MP4", "mkv" to "MKV"), prefs.videoContainer) {
            prefs.videoContainer = it
        }
        Toggle("Incorporar a capa", prefs.embedThumb) { prefs.embedThumb = it }
        Toggle("Incorporar legendas", prefs.embedSubs) { prefs.embedSubs = it }
        Toggle("Pular merchan (SponsorBlock)", prefs.sponsorBlock) { prefs.sponsorBlock = it }
        Toggle("Download acelerado (aria2c)", prefs.aria2) { prefs.aria2 = it }
        Toggle("Baixar os favoritos sozinho", prefs.autoDownloadFavorites) { prefs.autoDownloadFavorites = it }
        Toggle("Baixar só no Wi-Fi", prefs.wifiOnly) { prefs.wifiOnly = it }
        Escolha("Motor do YouTube", listOf("direto" to "Direto", "ytdlp" to "yt-dlp"), prefs.ytEngine) {
            prefs.ytEngine = it
        }

        SectionTitle("Aparência")
        // CorDestaque.de maps the stored string to an entry, and the pills compare entries. A pick
        // stores the entry's name, not its label.
        Escolha("Cor de destaque", CorDestaque.entries.map { it to it.label }, CorDestaque.de(prefs.temaCor)) {
            prefs.temaCor = it.name
        }
        // Stored and matched the same way as the accent colour: FundoTema.de reads the string, and
        // a pick saves it.name.
        Escolha("Fundo", FundoTema.entries.map { it to it.label }, FundoTema.de(prefs.temaFundo)) {
            prefs.temaFundo = it.name
        }
        Escolha(
            "Barra de baixo",
            listOf("degrade" to "Degradê", "solida" to "Sólida", "vidro" to "Vidro"),
            prefs.barraEstilo,
        ) { prefs.barraEstilo = it }
        Toggle("Cores da capa", prefs.coresDaCapa) { prefs.coresDaCapa = it }
        Escolha(
            "Tamanho do texto",
            listOf("pequeno" to "Pequeno", "normal" to "Normal", "grande" to "Grande"),
            prefs.tamanhoTexto,
        ) { prefs.tamanhoTexto = it }

        SectionTitle("Armazenamento")
        // Composed with no arguments; it receives nothing from this screen's state.
        LimparInstaladores()

        SectionTitle("Atualizações")
        Toggle("Procurar atualizações", prefs.procurarAtualizacao) { prefs.procurarAtualizacao = it }
        Toggle("Baixar atualizações sozinho", prefs.baixarAtualizacao) { prefs.baixarAtualizacao = it }
        Escolha("Canal de atualização", listOf("stable" to "Estável", "nightly" to "Nightly"), prefs.updateChannel) {
            prefs.updateChannel = it
        }
        // Unlike the yt-dlp button, this one has no busy flag and stays enabled while a check
        // runs.
        TextButton(
            onClick = { scope.launch { checkAppUpdate(main.graph.update, main) } },
            modifier = Modifier.padding(horizontal = 8.dp),
        ) { TextoLinha("Procurar atualização do app", color = Cores.acento) }
        // The flag is set before the launch, so the button turns disabled in the same frame as the
        // tap.
        TextButton(
            onClick = {
                updating.value = true
                scope.launch { updateYtDlp(main, main.graph.prefs, updating) }
            },
            enabled = !updating.value,
            modifier = Modifier.padding(horizontal = 8.dp),
        ) {
            // The label follows the same flag that enables the button.
            TextoLinha(
                if (updating.value) "Atualizando o yt-dlp..." else "Atualizar o yt-dlp",
                color = Cores.acento,
            )
        }
    }
}

/** Uma linha de pílulas com título: marca a opção igual a [atual]; tocar numa chama [onPick]. */
@Composable
private fun <T> Escolha(titulo: String, opcoes: List<Pair<T, String>>, atual: T, onPick: (T) -> Unit) {
    // The title is drawn as a Label above the row of pills.
    Label(titulo)
    Chips {
        // Each option gives one pill, marked when valor == atual. Duplicate values are all marked,
        // and an empty list leaves the label above an empty row.
        opcoes.forEach { (valor, nome) -> Pill(nome, valor == atual) { onPick(valor) } }
    }
}
