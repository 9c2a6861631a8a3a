/*
 * Shows at most the first 20 offline tracks in a carousel, and tapping one starts playback through
 * the view model.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class OfflineCarouselContent(
    private val main: MainViewModel,
    private val offline: State<List<Track>>,
) : LazyContent {
  @Composable
  override fun invoke(lazyItemScope: LazyItemScope) {
    val offlineTracks = offline.value.take(20)
    // Playback gets the whole current offline list, not the 20-item slice. Because the slice is a
    // prefix, index i still names the same track: tapping the third card plays offline.value[2].
    val onPlay = remember(main, offline) {
      {
        i: Int ->
        main.play(
            offline.value,
            i
        )
      }
    }
    Carrossel(
        list = offlineTracks,
        onItemClick = onPlay
    )
  }
}
