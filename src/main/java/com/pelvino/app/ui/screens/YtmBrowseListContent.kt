/*
 * Fills a lazy list for the browse screen: the header item always comes first, then at most one
 * status item, then one row per track. YtmBrowseListContent only wraps the function as a lambda
 * over LazyListScope and passes its fields through unchanged. Items read the shared MutableState
 * values, so writes to them show up on recomposition.
 */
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

class YtmBrowseListContent(
    val main: MainViewModel,
    val onBack: () -> Unit,
    val header: MutableState<Pair<String, String>>,
    val subtitle: MutableState<String>,
    val tracks: MutableState<List<Track>>,
    val saving: MutableState<Boolean>,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val playing: State<PlayerState>,
    val downloaded: State<Set<String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        ytmBrowseListContent(main, onBack, header, subtitle, tracks, saving, loading, error, playing, downloaded, listScope)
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
    // This is read once, so the status check and the rows use the same snapshot of the tracks.
    val items = tracks.value
    // Order matters: loading hides any error, and the empty message appears only when the list is
    // neither loading nor failed.
    when {
        loading.value -> item {
            Box(Modifier.fillMaxWidth().padding(48.dp), Alignment.Center) {
                CircularProgressIndicator(color = Cores.acento)
            }
        }
        error.value != null -> item { with(YtmBrowseErrorItem(error)) { invoke() } }
        items.isEmpty() -> item { EmptyState("Nada aqui", "Essa página não tem faixas.") }
    }
    // Rows are still emitted while loading or after an error if tracks are present. Keys join the
    // index and the id, for example "3-abc", so a repeated id still gives distinct keys.
    items(
        items.size,
        key = YtmBrowseItemKey({ i, t -> "$i-${(t as Track).id}" }, items),
        contentType = YtmBrowseItemContentType(items),
    ) { i -> YtmBrowseScreenItem(items, main, playing, downloaded, tracks)(this, i) }
}
