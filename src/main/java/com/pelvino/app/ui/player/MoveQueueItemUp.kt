/*
 * No-argument action that moves queue entry i one slot earlier in the player.
 */
package com.pelvino.app.ui.player

import com.pelvino.app.ui.MainViewModel

internal class MoveQueueItemUp(
    private val main: MainViewModel,
    private val i: Int
) : () -> Unit {
    override fun invoke() = main.player.move(i, i - 1)
}
