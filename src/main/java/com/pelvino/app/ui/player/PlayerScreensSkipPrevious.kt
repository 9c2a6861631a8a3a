package com.pelvino.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * "Faixa anterior" (40dp).
 */
internal val PlayerScreensSkipPrevious: @Composable () -> Unit =
    { Icon(Icons.Rounded.SkipPrevious, "Anterior", Modifier.size(40.dp)) }
