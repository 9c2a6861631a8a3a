/*
 * Icon button that sets the shared saving flag to true on tap; it is disabled while tracks is
 * empty.
 */
package com.pelvino.app.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Track

@Composable
fun MixIconButton(tracks: List<Track>, saving: MutableState<Boolean>) {
    IconButton(onClick = { saving.value = true }, enabled = tracks.isNotEmpty()) {
        SaveAsPlaylistIcon()
    }
}
