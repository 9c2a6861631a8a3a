/*
 * Holds a composable lambda that draws the rounded vertical-dots options icon with its
 * accessibility label, at Icon's default size and tint.
 */
package com.pelvino.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val PlayerScreensMoreVert: @Composable () -> Unit =
    { Icon(Icons.Rounded.MoreVert, "Opções") }
