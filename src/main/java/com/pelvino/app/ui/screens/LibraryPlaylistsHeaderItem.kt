package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.ui.components.SectionTitle

/**
 * creating is passed through unchanged, so the button and the state's owner share one flag.
 */
@Composable
internal fun LazyItemScope.LibraryPlaylistsHeaderItem(creating: MutableState<Boolean>) {
    // Cabeçalho da seção com o botão que abre a criação de playlist.
    SectionTitle("Suas playlists") {
        LibraryPlaylistsCreateButton(creating)
    }
}
