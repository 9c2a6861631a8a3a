/*
 * Builds the header of a mix screen. It shows the mix title, subtitle and cover, the track count,
 * a play action over all tracks, and actions bound to the shared saving flag. With a null mix it
 * falls back to "Mix", an empty subtitle and no cover.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Mix
import com.pelvino.app.data.Track
import com.pelvino.app.ui.MainViewModel

internal class MixScreenHeaderItem(
    private val mix: Mix?,
    private val tracks: List<Track>,
    private val main: MainViewModel,
    private val onBack: () -> Unit,
    private val saving: MutableState<Boolean>
) {
    @Composable
    public operator fun invoke(
        scope: LazyItemScope
    ) {
        val title: String = mix?.title ?: "Mix"
        val mixSubtitle: String = mix?.subtitle.orEmpty()
        // For subtitle "Chill" and 12 tracks this gives "Chill  ·  12 faixas"; an empty subtitle
        // still leaves the leading separator.
        val subtitle: String = "$mixSubtitle  ·  ${tracks.size} faixas"
        CollectionHeader(
            title = title,
            subtitle = subtitle,
            artUrl = mix?.cover,
            playTracks = tracks,
            main = main,
            onBack = onBack,
            actions = { CollectionActions(tracks, saving) }
        )
    }
}
