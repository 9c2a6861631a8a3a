/*
 * Renders one lazy-list item: a section titled "Baixadas" whose body is BaixadasSectionContent,
 * given the view model and the offline State object itself rather than its current list.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.SectionTitle

internal class BaixadasItem(private val main: MainViewModel, private val offline: State<List<Track>>) {
    
@Composable
operator fun LazyItemScope.invoke() {
    SectionTitle("Baixadas", null) { BaixadasSectionContent(main, offline) }
}

}
