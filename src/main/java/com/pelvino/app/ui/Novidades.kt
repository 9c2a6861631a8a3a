/*
 * Decides whether to show the release notes, and shows them. versoes gives each version a code, a
 * name, a date and its items. deveMostrarNovidades checks that list against the code stored in
 * prefs.novidadesVistas and against the installed version code. NovidadesTela lists the versions
 * above the code it is given. Closing the screen, by back or by the button, stores the installed
 * code as seen, so deveMostrarNovidades gives false until a version with an entry of a higher code
 * is installed.
 */
package com.pelvino.app.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.Prefs
import com.pelvino.app.ui.theme.Cores

/** As versões com novidades, da mais nova para a mais antiga. */
val versoes: List<Versao> = listOf(
    Versao(
        1, "1.0", "17/12/2026",
        listOf(
            "Busca no YouTube com sugestões, filtros e links colados",
            "Player com fila, rádio automático, letras sincronizadas, equalizador e timer",
            "Downloads em MP3, M4A, Opus ou vídeo, com capa, trechos e modo offline",
            "Favoritas, playlists, histórico, mixes e músicas do aparelho",
            "Sua conta do YouTube Music: playlists, curtidas e recomendações",
        ),
    ),
)

/** Código da versão instalada. */
private fun codigoInstalado(context: Context): Int =
    context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()

/** Há novidades que a pessoa ainda não viu até a versão instalada. */
fun deveMostrarNovidades(context: Context, prefs: Prefs): Boolean {
    // longVersionCode is cut to Int so it can be compared with the Int codes in versoes.
    val instalada = codigoInstalado(context)
    // A version counts when it is newer than the last seen code and not newer than the installed
    // one. With seen 0 and installed 1, version 1 gives true, and once 1 is stored as seen it
    // gives false. An empty list gives false.
    return versoes.any { it.codigo > prefs.novidadesVistas && it.codigo <= instalada }
}

/** Tela de novidades: as versões depois de [vistas]; ao fechar, guarda a versão instalada como vista. */
@Composable
fun NovidadesTela(vistas: Int, onClose: () -> Unit) {
    // Stores the installed code before calling onClose, so the screen is not offered again.
    val fechar = {
        val app = PelvinoApp.getInstance()
        PelvinoApp.graph.prefs.novidadesVistas = codigoInstalado(app)
        onClose()
    }
    BackHandler(onBack = fechar)
    Column(Modifier.fillMaxSize().background(Cores.fundo).systemBarsPadding().padding(20.dp)) {
        Text("Novidades", style = MaterialTheme.typography.headlineMedium, color = Cores.texto)
        // weight(1f) gives the list only the space left over, which keeps the button below it on
        // screen.
        LazyColumn(Modifier.weight(1f)) {
            items(versoes.filter { it.codigo > vistas }) { v ->
                Text("${v.nome} · ${v.data}", Modifier.padding(top = 16.dp), color = Cores.acento)
                v.itens.forEach { Text("• $it", Modifier.padding(top = 4.dp), color = Cores.texto) }
            }
        }
        Button(onClick = fechar, Modifier.padding(top = 12.dp)) { Text("Entendi") }
    }
}
