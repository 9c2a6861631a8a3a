/*
 * Renders a compact player bar that reads playback state, playback position and favorite ids from
 * the view model as Compose state, and sends taps back to it. Tapping the bar opens the expanded
 * player, while its buttons toggle the favorite, play or pause, and skip to the next track. The
 * background tint animates toward a color taken from the track artwork. A thin strip at the bottom
 * shows position as a fraction of duration.
 */
package com.pelvino.app.ui.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.components.rememberArtworkColor
import com.pelvino.app.ui.theme.Cores
import kotlin.ranges.coerceIn

/**
 * The custom getter has no backing field, so Cores.gradienteAcento is re-read on each access
 * rather than cached when the file loads.
 */
private val gradienteAcento: Brush
    get() = Cores.gradienteAcento

// Mini-player — barra inferior com fundo derivado do artwork + barra de progresso
@Composable
fun MiniPlayer(model: MainViewModel, modifier: Modifier = Modifier) {
    val state by model.playerState.collectAsState()
    // Position comes from the player object rather than from playerState, so the progress strip
    // follows its own flow and recomposes when that flow emits.
    val position by model.player.position.collectAsState()
    val favoriteIds by model.favoriteIds.collectAsState()
    // Returning here emits nothing, so the bar takes no space while no track is current.
    val track = state.current ?: return
    // Cor do fundo derivada do artwork
    val accent by animateColorAsState(
        targetValue = rememberArtworkColor(track.thumb),
        animationSpec = tween(600), label = "mini"
    )

    // The clip comes before both backgrounds so they follow the 16dp corners. The opaque surface
    // is drawn first, then the accent gradient fades from 38% to 8% alpha over it. The whole
    // column is clickable, but the inner IconButtons handle their own taps.
    Column(
        modifier = modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Cores.superficie2)
            .background(
                Brush.horizontalGradient(
                    listOf(accent.copy(alpha = 0.38f), accent.copy(alpha = 0.08f))
                )
            )
            .clickable { model.playerExpanded.value = true }
    ) {
        Row(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Artwork(track.thumb, Modifier.size(46.dp), RoundedCornerShape(10.dp))
            Spacer(Modifier.width(11.dp))
            // weight(1f) gives the text all width left after the fixed-size artwork and buttons,
            // so long titles ellipsize instead of pushing the buttons off the bar.
            Column(modifier = Modifier.weight(1f)) {
                Text(track.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(track.artist, style = MaterialTheme.typography.bodySmall, color = Cores.textoFraco, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Curtida
            val isFav = track.id in favoriteIds
            // isFav is recomputed from favoriteIds on each recomposition, so the heart changes
            // once the view model publishes the updated set.
            IconButton(onClick = { model.toggleFavorite(track) }) {
                Icon(
                    if (isFav) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    "Curtir",
                    tint = if (isFav) Cores.magenta else Cores.textoFraco
                )
            }
            // The fixed 44dp slot keeps the same size whether it holds the 22dp spinner or the
            // play button, so the skip button does not shift.
            Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.Center) {
                if (state.isBuffering) {
                    // Spinner enquanto carrega, independente de isPlaying
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Cores.acento,
                        strokeWidth = 2.dp
                    )
                } else {
                    IconButton(onClick = { model.player.toggle() }) {
                        Icon(
                            if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                            "Tocar/pausar",
                            Modifier.size(30.dp)
                        )
                    }
                }
            }
            IconButton(onClick = { model.player.next() }) {
                PlayerScreensSkipNext()
            }
        }
        // Example: position 30000 with durationMs 120000 gives 0.25. The durationMs > 0 guard
        // avoids dividing by zero while duration is unknown, and coerceIn clamps a position past
        // the end to 1.
        val progress = if (state.durationMs > 0) {
            (position.toFloat() / state.durationMs).coerceIn(0f, 1f)
        } else 0f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(Color.White.copy(alpha = 0.08f))
        ) {
            // The inner box fills the progress fraction of the 8% white track with the accent
            // gradient, so 0.25 paints the left quarter.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .height(2.dp)
                    .background(gradienteAcento)
            )
        }
    }
}
