/*
 * Draws a text button with the offline label that, when tapped, opens the list identified by
 * "offline" through openList.
 */
package com.pelvino.app.ui.screens

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class OfflineButtonContent(
    private val openList: (String) -> Unit,
) : BoxContent {
  @Composable
  override fun invoke() {
    TextButton(onClick = remember(openList) {
      {
        openList("offline")
      }
    }) {
      HomeScreenOfflineLabel().invoke()
    }
  }
}
