/*
 * Click handler for a song entry that casts its item to YtmItem.Song and starts a radio from that
 * song's track.
 */
package com.pelvino.app.ui.screens

import com.pelvino.app.data.YtmItem
import com.pelvino.app.ui.MainViewModel

internal class YtmShelvesSongPlayAction(private val main: MainViewModel, private val item: YtmItem) : () -> Unit {
    override fun invoke() {
        main.playRadio((this.item as YtmItem.Song).track)
    }

}
