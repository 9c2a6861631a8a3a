/*
 * No-argument action that jumps playback to queue entry i through the player.
 */
package com.pelvino.app.ui.player

import com.pelvino.app.ui.MainViewModel

internal class SkipToQueueItem(
    private val main: MainViewModel,
    private val i: Int
) : () -> Unit {
    override fun invoke() = main.player.skipTo(i)
}
