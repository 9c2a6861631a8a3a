/*
 * Shows an accent-coloured label inside a Row: deselect wording when allSelected is true,
 * select-all wording otherwise.
 */
package com.pelvino.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.pelvino.app.ui.theme.Cores

@Composable
internal fun RowScope.SelectionBarLabel(allSelected: Boolean) {
    TextoLinha(
        text = if (allSelected) "Desmarcar" else "Marcar tudo",
        color = Cores.acento,
    )
}
