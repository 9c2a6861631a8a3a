/*
 * Renders the "Baixadas" section heading for the lazy list, with a trailing button that opens the
 * offline list through the same openList callback.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.pelvino.app.ui.components.SectionTitle

internal class OfflineSectionContent(
    private val openList: (String) -> Unit,
) : LazyContent {
  @Composable
  override fun invoke(lazyItemScope: LazyItemScope) {
    val trailing: @Composable () -> Unit = { OfflineButtonContent(openList).invoke() }
    SectionTitle(
        "Baixadas",
        trailing = trailing
    )
  }
}
