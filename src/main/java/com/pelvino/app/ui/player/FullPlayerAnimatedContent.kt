/*
 * Shows the full player's main area as either a video panel or an animated cover, depending on the
 * isVideo flag given to invoke. Reading the State holders inside the composable means changes to
 * playback state, position or tint cause recomposition. The video branch pauses in-app playback
 * when needed, then hands the track id, title and current position to VideoActivity. The cover
 * branch scales the artwork with a spring and tints its shadow.
 */
package com.pelvino.app.ui.player

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.Track
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.Artwork
import com.pelvino.app.ui.video.VideoActivity

internal class FullPlayerAnimatedContent(
    private val track: Track,
    private val side: Dp,
    private val main: MainViewModel,
    private val state: State<PlayerState>,
    private val context: Context,
    private val position: State<Long>,
    private val tint: State<Color>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        isVideo: Boolean,
    ) {
        if (isVideo) {
            // The 16:9 ratio ties the height to the available width, so a 360dp width gives a
            // 202.5dp tall panel.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.Black),
            ) {
                // Box draws its children in order, so the surface fills the panel and the later
                // IconButton sits on top of it.
                VideoSurface(main, Modifier.fillMaxSize())
                // position.value is read at click time, so VideoActivity starts from the position
                // at the moment of the tap.
                IconButton(
                    onClick = {
                        // Evita sobreposição de áudio (online vs local)
                        if (state.value.isPlaying) main.player.toggle()
                        VideoActivity.openOnline(context, track.id, track.title, position.value)
                    },
                    modifier = Modifier.align(Alignment.BottomEnd),
                    content = PlayerScreensFullscreen,
                )
            }
        } else {
            // Capa: pulso sutil ao reagir + sombra
            val isActive = state.value.isPlaying || state.value.isBuffering
            // A paused, non-buffering track shrinks to 0.86 and grows back to 1 when active again.
            // A damping ratio of 0.6 is below 1, so the scale overshoots slightly before settling.
            val coverScale = animateFloatAsState(
                targetValue = if (isActive) 1f else 0.86f,
                animationSpec = spring(dampingRatio = 0.6f),
                label = "s",
            ).value
            // side sets both width and height, keeping the cover square. Both shadow colours
            // follow tint.value.
            Artwork(
                track.thumb, Modifier.size(side).scale(coverScale).shadow(36.dp, RoundedCornerShape(24.dp), ambientColor = tint.value, spotColor = tint.value),
                RoundedCornerShape(24.dp),
            )
        }
    }
}
