/*
 * Draws one row of a lazy list of search suggestions, with a search icon and the suggestion text,
 * and sends the suggestion as a search when the row is tapped. The instance holds the list, focus
 * manager, view model and typing flag, and invoke is called once per index; it does not use the
 * scope it is given.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvino.app.ui.theme.Cores

internal class SearchSuggestionItem(
    private val items: List<String>,
    private val focusManager: FocusManager,
    private val vm: SearchViewModel,
    private val typing: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the lookup throws.
        val s = items[i]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Typing is switched off and focus cleared before the submit, so the search
                    // runs with the field no longer in editing mode.
                    typing.value = false
                    focusManager.clearFocus()
                    vm.submit(s)
                }
                .padding(horizontal = 20.dp, vertical = 13.dp),
            // Conteúdo na borda esquerda, colado ao ícone.
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so it has no content description.
            Icon(
                Icons.Rounded.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Cores.textoApagado,
            )
            Spacer(Modifier.width(14.dp))
            // A long suggestion is cut to a single line that ends in an ellipsis.
            Text(
                s,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
