/*
 * Renders the browse page header as a list item from shared state: the header pair supplies the
 * title and artwork URL, the subtitle and track count form the subtitle line, and the save button
 * only sets the saving flag to true.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class YtmBrowseHeaderItem(
    private val main: MainViewModel,
    private val onBack: () -> Unit,
    private val headerState: MutableState<Pair<String, String>>,
    private val subtitleState: MutableState<String>,
    private val tracksState: MutableState<List<Track>>,
    private val savingState: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val header = headerState.value
        CollectionHeader(
            title = header.first,
            subtitle = listOf(subtitleState.value, "${tracksState.value.size} faixas")
                .filter { it.isNotBlank() }
                .joinToString("  ·  "),
            accentUrl = header.second.ifBlank { tracksState.value.firstOrNull()?.thumb },
            tracks = tracksState.value,
            main = main,
            onBack = onBack,
            extraActions = {
                IconButton(onClick = { savingState.value = true }, enabled = tracksState.value.isNotEmpty()) { Icon(Icons.Default.PlaylistAdd, null) }
            },
        )
    }
}
