package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.theme.Cores

internal class FullPlayerRepeatIcon(
    private val state: State<PlayerState>,
) {
    @Composable
    fun invoke() {
        // Mode 1 shows the repeat-one icon and any other value the plain one; only mode 0 is
        // dimmed, so every nonzero mode shows the accent.
        Icon(
            if (state.value.repeatMode == 1) Icons.Rounded.RepeatOne else Icons.Rounded.Repeat,
            "Repetir",
            tint = if (state.value.repeatMode ==
                0
            ) {
                Cores.textoFraco
            } else {
                Cores.acento
            },
        )
    }
}
