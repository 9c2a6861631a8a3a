/*
 * Shows the history tracks in a Carrossel and plays a tapped one through main.playRadio.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class HistoryCarouselItem(private val main: MainViewModel, private val history: State<List<Track>>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val itens = history.value
        // The lambda reads history.value at tap time, so remembering it per main and history still
        // indexes the current list.
        val onPlayAt = remember(main, history) { { i: Int -> main.playRadio(history.value[i]) } }
        Carrossel(itens, onPlayAt)
    }
}
