package com.pelvino.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.data.db.PlaylistWithCount
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

// Peças da faixa "playlists" da home (HomeScreenFavoritesRow) e dos botões das seções de baixadas.

/** Card da faixa de playlists: capa quadrada, nome e uma linha de detalhe. */
@Composable
private fun HomeCard(title: String, subtitle: String, onClick: () -> Unit, art: @Composable () -> Unit) {
    Column(Modifier.width(132.dp).clickable(onClick = onClick)) {
        Box(
            Modifier.size(132.dp).clip(RoundedCornerShape(14.dp)).background(Cores.superficie2),
            contentAlignment = Alignment.Center,
        ) { art() }
        Spacer(Modifier.height(6.dp))
        TextoLinha(title, style = MaterialTheme.typography.titleSmall)
        TextoLinha(subtitle, color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall)
    }
}

/** Primeiro card da faixa: abre a criação de playlist (o dono do estado mostra o diálogo). */
internal class HomeScreenNewPlaylistCard(
    private val creating: MutableState<Boolean>,
) : LazyContent {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        HomeCard("Nova playlist", "Criar", { creating.value = true }) {
            Icon(Icons.Rounded.Add, contentDescription = null, modifier = Modifier.size(40.dp), tint = Cores.acento)
        }
    }
}

/** Card das favoritas, com a capa da mais recente; abre a lista "favorites". */
internal class HomeScreenFavoritesCard(
    private val favorites: State<List<Track>>,
    private val openList: (String) -> Unit,
) : LazyContent {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        val lista = favorites.value
        HomeCard("Favoritas", "${lista.size} faixas", { openList("favorites") }) {
            Artwork(lista.firstOrNull()?.thumb, Modifier.fillMaxSize(), RoundedCornerShape(14.dp))
            Icon(Icons.Rounded.Favorite, contentDescription = null, tint = Color(0xFFE2367A))
        }
    }
}

/** Card de uma playlist local. */
internal class HomeScreenPlaylistCard(
    private val p: PlaylistWithCount,
    private val openPlaylist: (Long) -> Unit,
) : BoxContent {
    @Composable
    override fun invoke() {
        HomeCard(p.name, "${p.count} faixas", { openPlaylist(p.id) }) {
            Artwork(p.cover, Modifier.fillMaxSize(), RoundedCornerShape(14.dp))
        }
    }
}

/** Rótulo do botão "Ver tudo" da seção Baixadas. */
internal class HomeScreenOfflineLabel : BoxContent {
    @Composable
    override fun invoke() {
        TextoLinha("Ver tudo", color = Cores.textoFraco)
    }
}

/** Botão "Aleatório" da seção Baixadas: toca todas as baixadas em ordem aleatória. */
@Composable
internal fun BaixadasSectionContent(main: MainViewModel, offline: State<List<Track>>) {
    TextButton(onClick = { main.play(offline.value, 0, shuffle = true) }) {
        ComposableSingletonsHomeScreen.offlineShuffleLabel(this)
    }
}
