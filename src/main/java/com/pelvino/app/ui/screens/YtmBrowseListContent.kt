package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.EmptyState
import com.pelvino.app.ui.theme.Cores

/**
 * Bundles the screen's states so the list builder can be passed as an object; invoke forwards
 * them, in this order, to ytmBrowseListContent.
 */
class YtmBrowseListContent(
    val main: MainViewModel,
    val onBack: () -> Unit,
    val mutableState1: MutableState<Pair<String, String>>,
    val mutableState2: MutableState<String>,
    val mutableState3: MutableState<List<Track>>,
    val mutableState4: MutableState<Boolean>,
    val mutableState5: MutableState<Boolean>,
    val mutableState6: MutableState<String?>,
    val state1: State<PlayerState>,
    val state2: State<Set<String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        ytmBrowseListContent(main, onBack, mutableState1, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, state1, state2, listScope)
    }
}

/**
 * O conteúdo da lista da página do YouTube Music: cabeçalho, carregando ou erro, e as faixas.
 */
internal fun ytmBrowseListContent(
    main: MainViewModel,
    onBack: () -> Unit,
    header: MutableState<Pair<String, String>>,
    subtitle: MutableState<String>,
    tracks: MutableState<List<Track>>,
    saving: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    playing: State<PlayerState>,
    downloaded: State<Set<String>>,
    listScope: LazyListScope,
) = with(listScope) {
    item { with(YtmBrowseHeaderItem(main, onBack, header, subtitle, tracks, saving)) { invoke() } }
    val items = tracks.value
    when {
        loading.value -> item {
            Box(Modifier.fillMaxWidth().padding(48.dp), Alignment.Center) {
                CircularProgressIndicator(color = Cores.acento)
            }
        }
        error.value != null -> item { with(YtmBrowseErrorItem(error)) { invoke() } }
        items.isEmpty() -> item { EmptyState("Nada aqui", "Essa página não tem faixas.") }
    }
    // Keys must be unique in a LazyColumn. The index prefix keeps a repeated track id from
    // colliding.
    items(
        items.size,
        key = YtmBrowseItemKey({ i, t -> "$i-${(t as Track).id}" }, items),
        contentType = YtmBrowseItemContentType(items),
    ) { i -> YtmBrowseScreenItem(items, main, playing, downloaded, tracks)(this, i) }
}
