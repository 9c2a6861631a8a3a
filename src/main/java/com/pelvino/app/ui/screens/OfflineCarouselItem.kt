/*
 * Shows at most 25 offline tracks in a Carrossel; a tap plays the full offline list starting at
 * that index.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class OfflineCarouselItem(private val main: MainViewModel, private val offline: State<List<Track>>) {
    
    @Composable
    operator fun LazyItemScope.invoke() {
        val itens = offline.value.take(25)
        // take keeps the head of the list, so index i in the shown slice is also index i in
        // offline.value; 25 tracks shown out of 40 still queues all 40.
        val onPlayAt = remember(main, offline) { { index: Int -> main.play(offline.value, index) } }
        Carrossel(itens, onPlayAt)
    }

}
