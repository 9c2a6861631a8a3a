package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * "Próxima faixa".
 */
internal val PlayerScreensSkipNext: @Composable () -> Unit =
    { Icon(Icons.Rounded.SkipNext, "Próxima") }
