/*
 * Click handler that hands the card inside a YtmItem.Card to openCard; as the cast requires, the
 * item is expected to be a Card.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.YtmCard
import com.pelvino.app.data.YtmItem

internal class YtmShelvesCardOpenAction(private val openCard: (YtmCard) -> Unit, private val item: YtmItem) : () -> Unit {
    override fun invoke() {
        this.openCard((this.item as YtmItem.Card).card)
    }

}
