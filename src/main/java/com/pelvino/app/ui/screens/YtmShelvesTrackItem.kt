/*
 * Renders one shelf of a lazy list as a fixed-width column. The column holds a QuickPick row for
 * each track in the shelf, and tapping a row starts a radio from that row's own track.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

private class YtmShelvesTrackItem(private val items: List<List<Track>>, private val main: MainViewModel) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val s = this.items[index]
        Column(Modifier.width(310.dp)) {
            for (t in s) {
                // An empty shelf yields an empty column of the same width.
                QuickPick(t, onClick = YtmShelvesPlayRadioAction(main, t))
            }
        }
    }

}
