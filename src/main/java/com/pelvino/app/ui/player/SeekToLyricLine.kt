/*
 * No-argument action that seeks playback to the captured lyric line's timeMs position.
 */
package com.pelvino.app.ui.player

import com.pelvino.app.data.LyricLine
import com.pelvino.app.ui.MainViewModel

internal class SeekToLyricLine(
    private val main: MainViewModel,
    private val line: LyricLine
) : () -> Unit {
    override fun invoke() = main.player.seekTo(line.timeMs)
}
