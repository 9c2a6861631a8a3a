/*
 * Shows a modal bottom sheet that turns the player's audio effects on or off and offers one slider
 * per equalizer band, all read from main.graph.effects. Only enabled is collected as state, so the
 * switch and each slider's enabled flag follow it. The band count, level range, centre frequencies
 * and starting levels are plain reads made while composing. Each slider keeps its own float state
 * seeded from fx.bandLevel and writes every change straight back through fx.setBandLevel. With
 * zero bands the sheet holds only the title row, a hint and the bottom spacer.
 */
package com.pelvino.app.ui.sheets

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.theme.Cores

/** Equalizador dos efeitos de áudio do player: liga/desliga e um controle por banda. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EqualizerSheet(main: MainViewModel, onDismiss: () -> Unit) {
    val fx = main.graph.effects
    val enabled by fx.enabled.collectAsState()
    // Níveis em milibels; a faixa vem do equalizador da sessão atual.
    val range = fx.levelRange
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Cores.superficie) {
        Row(
            Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Equalizador", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
            // checked comes from the collected flow, not local state, so the switch flips only
            // once fx.enabled emits the value that setEnabled produced.
            Switch(
                checked = enabled, onCheckedChange = { fx.setEnabled(it) },
                colors = SwitchDefaults.colors(checkedThumbColor = Cores.fundo, checkedTrackColor = Cores.acento),
            )
        }
        // Sem sessão de áudio ainda não há equalizador (nem bandas).
        if (fx.bandCount == 0) {
            // Shown only when bandCount is 0; the loop below then runs zero times, so the hint
            // stands alone.
            Text(
                "Toque uma música pra ajustar o equalizador.",
                Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                color = Cores.textoFraco, style = MaterialTheme.typography.bodyMedium,
            )
        }
        for (band in 0 until fx.bandCount) {
            // remember keyed on the band index seeds the level once from fx.bandLevel; later drags
            // update it locally, and a change made to the effect elsewhere is not picked up while
            // this stays composed.
            var level by remember(band) { mutableFloatStateOf(fx.bandLevel(band).toFloat()) }
            Row(
                Modifier.padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val hz = fx.centerFreqHz(band)
                // Frequencies of 1000 and up are divided by 1000 and get a kHz suffix; lower ones
                // print as Hz unchanged.
                Text(
                    if (hz >= 1000) "${hz / 1000} kHz" else "$hz Hz",
                    Modifier.width(64.dp),
                    color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall,
                )
                // Each drag step stores the float locally and sends it to the effect truncated
                // with toInt, so 349.7f becomes 349 millibels; the slider is disabled while the
                // switch is off, and its ends are levelRange.first and levelRange.last.
                Slider(
                    value = level,
                    onValueChange = { level = it; fx.setBandLevel(band, it.toInt()) },
                    modifier = Modifier.weight(1f),
                    enabled = enabled,
                    valueRange = range.first.toFloat()..range.last.toFloat(),
                    colors = SliderDefaults.colors(thumbColor = Cores.acento, activeTrackColor = Cores.acento),
                )
                // Integer division toward zero turns millibels into whole dB: -1250 gives "-12
                // dB", and -50 gives "0 dB".
                Text(
                    "${level.toInt() / 100} dB",
                    Modifier.padding(start = 8.dp).width(48.dp),
                    color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Adds the navigation-bar inset plus 24 dp, so the last band is not drawn under the system
        // bar.
        Spacer(Modifier.navigationBarsPadding().height(24.dp))
    }
}
