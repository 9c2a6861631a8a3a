/*
 * No-argument action that removes the queue entry at index i from the player.
 */
package com.pelvino.app.ui.player

import com.pelvino.app.ui.MainViewModel

internal class RemoveQueueItem(
    private val main: MainViewModel,
    private val i: Int
) : () -> Unit {
    override fun invoke() = main.player.removeAt(i)
}
