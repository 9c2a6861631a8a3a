/*
 * Renders one suggestion row of a lazy list from the string at items[index]. Tapping anywhere on
 * the row sets the shared typing state to false, clears focus through the caller's FocusManager,
 * and then calls submit on the SearchViewModel with that string. The trailing arrow button instead
 * only passes the string to onQueryChange. The typing state, the focus manager and the view model
 * all belong to the caller, so a tap changes screen state outside this row.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NorthWest
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

private class SearchItemContent(
    private val items: List<String>,
    private val focusManager: FocusManager,
    private val vm: SearchViewModel,
    private val typing: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items. The string read here is captured by both click handlers
        // below.
        val s = items[index]
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                typing.value = false; focusManager.clearFocus(); vm.submit(s)
            }.padding(horizontal = 20.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The content description is null, so screen readers skip this decorative icon.
            Icon(
                Icons.Rounded.Search,
                null,
                modifier = Modifier.size(18.dp),
                tint = Cores.textoApagado,
            )
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text all the width left between the icon and the button, and a
            // long suggestion is cut to one line ending in an ellipsis.
            Text(
                s, style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f), maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // preenche a caixa de busca sem executar (tap na seta)
            IconButton(onClick = { vm.onQueryChange(s) }) {
                // Unlike the search icon, this icon has a content description, so screen readers
                // announce the button.
                Icon(
                    Icons.Rounded.NorthWest,
                    "Usar na busca",
                    modifier = Modifier.size(17.dp),
                    tint = Cores.textoApagado
                )
            }
        }
    }
}
