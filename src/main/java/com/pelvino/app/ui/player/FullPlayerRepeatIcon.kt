package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.media3.common.Player
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.theme.Cores

internal class FullPlayerRepeatIcon(
    private val state: State<PlayerState>,
) {
    @Composable
    fun invoke() {
        // REPEAT_MODE_ONE shows the repeat-one icon and any other value the plain one; only
        // REPEAT_MODE_OFF is dimmed, so every other mode shows the accent.
        Icon(
            if (state.value.repeatMode == Player.REPEAT_MODE_ONE) Icons.Rounded.RepeatOne else Icons.Rounded.Repeat,
            "Repetir",
            tint = if (state.value.repeatMode == Player.REPEAT_MODE_OFF) {
                Cores.textoFraco
            } else {
                Cores.acento
            },
        )
    }
}
