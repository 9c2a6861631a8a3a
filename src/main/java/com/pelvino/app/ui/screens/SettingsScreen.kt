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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.pelvino.app.ui.LimparInstaladores
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

/**
 * Ajustes: conta do YouTube Music, limpeza de instaladores antigos, atualização do app e do
 * yt-dlp. As preferências (tema, qualidade, downloads...) entram com a tela completa.
 */
@Composable
fun SettingsScreen(main: MainViewModel, pad: PaddingValues, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val updating = remember { mutableStateOf(false) }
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

        SectionTitle("Armazenamento")
        LimparInstaladores()

        SectionTitle("Atualizações")
        TextButton(
            onClick = { scope.launch { checkAppUpdate(main.graph.update, main) } },
            modifier = Modifier.padding(horizontal = 8.dp),
        ) { TextoLinha("Procurar atualização do app", color = Cores.acento) }
        TextButton(
            onClick = {
                updating.value = true
                scope.launch { updateYtDlp(main, main.graph.prefs, updating) }
            },
            enabled = !updating.value,
            modifier = Modifier.padding(horizontal = 8.dp),
        ) {
            TextoLinha(
                if (updating.value) "Atualizando o yt-dlp..." else "Atualizar o yt-dlp",
                color = Cores.acento,
            )
        }
    }
}
