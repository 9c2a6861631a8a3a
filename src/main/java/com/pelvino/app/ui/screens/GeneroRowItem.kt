/*
 * Draws one lazy-list row of genre cards, taking the group at the given index from items and
 * giving each card weight 1 and its own search action.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.MainViewModel

internal class GeneroRowItem(private val items: List<List<Genero>>, private val main: MainViewModel, private val openSearch: (String) -> Unit) {
    
@Composable
operator fun LazyItemScope.invoke(index: Int) {
    val par = items.get(index)
    Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        par.forEach { genero ->
            val openSearchAction = remember(openSearch, genero) { SearchGenreAction(openSearch, genero) }
            GeneroCard(main, genero, Modifier.weight(1f), openSearchAction)
        }
        // With one card, a spacer of equal weight fills the other half, so the lone card keeps the
        // width it would have beside a second one.
        if (par.size == 1) Spacer(Modifier.weight(1f))
    }
}

}
