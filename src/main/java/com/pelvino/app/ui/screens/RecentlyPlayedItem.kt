/*
 * Draws the "Tocadas recentemente" section header with a see-all button that calls openList with
 * "history".
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelvino.app.ui.components.SectionTitle

internal class RecentlyPlayedItem(private val openList: (String) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionTitle("Tocadas recentemente", null) {
            // Remembered per openList, so the button keeps the same click lambda across
            // recompositions until openList changes.
            val openHistory = remember(openList) { { openList("history") } }
            TextButton(openHistory) { ComposableSingletonsHomeScreen.historySeeAllLabel(this) }
        }
    }
}
