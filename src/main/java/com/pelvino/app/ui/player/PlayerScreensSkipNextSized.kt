package com.pelvino.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** "Próxima faixa" (40dp). */
internal val PlayerScreensSkipNextSized: @Composable () -> Unit =
    { Icon(Icons.Rounded.SkipNext, "Próxima", Modifier.size(40.dp)) }
