/*
 * Draws one shelf entry as a square card, chosen by the item's type. A song shows its track's
 * thumbnail, title and artist and starts a radio on click. A card shows its own thumbnail, title
 * and subtitle and opens through openCard.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelvino.app.data.YtmCard
import com.pelvino.app.data.YtmItem
import com.pelvino.app.ui.MainViewModel

private class YtmShelvesCardItem(private val items: List<YtmItem>, private val main: MainViewModel, private val openCard: (YtmCard) -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val i = this.items[index]
        when (i) {
            is YtmItem.Song -> {
                SquareCard(
                    i.track.thumb,
                    i.track.title,
                    i.track.artist,
                    onClick = YtmShelvesSongPlayAction(this.main, i)
                )
            }
            is YtmItem.Card -> {
                SquareCard(
                    i.card.thumb,
                    i.card.title,
                    i.card.subtitle,
                    onClick = YtmShelvesCardOpenAction(this.openCard, i)
                )
            }
        }
    }

}
