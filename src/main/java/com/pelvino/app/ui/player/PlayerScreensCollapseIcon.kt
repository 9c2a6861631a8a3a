package com.pelvino.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Seta "colapsar" (30dp).
 */
internal val PlayerScreensCollapseIcon: @Composable () -> Unit =
    { Icon(Icons.Rounded.KeyboardArrowDown, "Fechar", Modifier.size(30.dp)) }
