package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * "Tela cheia", em branco.
 */
internal val PlayerScreensFullscreen: @Composable () -> Unit =
    { Icon(Icons.Rounded.Fullscreen, "Tela cheia", tint = Color.White) }
