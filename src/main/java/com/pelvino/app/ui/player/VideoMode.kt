/*
 * Draws a two-option pill toggle between music and video modes, and a video surface that hosts a
 * Media3 PlayerView inside Compose. The surface turns video on through
 * model.player.setVideoVisible while it is composed and off when it leaves. It also binds the view
 * to model.player.playerOrNull on each update and detaches it on release.
 */
package com.pelvino.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

@Composable
internal fun ModeSwitch(isVideo: Boolean, habilitado: Boolean, onModo: (Boolean) -> Unit) {
    Row(
        modifier =
            Modifier.clip(RoundedCornerShape(50))
                .background(Color.Black.copy(alpha = 0.35f))
                .padding(3.dp)
                .alpha(if (habilitado) 1f else 0.45f),
    ) {
        // Each pair maps the value passed to onModo to its label: false is music, true is video.
        listOf(false to "Música", true to "Vídeo").forEach { (modoVideo, rotulo) ->
            val selecionado = isVideo == modoVideo && (habilitado || !modoVideo)
            Box(
                modifier =
                    Modifier.clip(RoundedCornerShape(50))
                        .background(if (selecionado) Color.White.copy(alpha = 0.95f) else Color.Transparent)
                        .clickable(enabled = habilitado) { onModo(modoVideo) }
                        .padding(horizontal = 18.dp, vertical = 6.dp),
            ) {
                TextoLinha(
                    rotulo,
                    color = if (selecionado) Cores.fundo else Cores.texto,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

@Composable
internal fun VideoSurface(model: MainViewModel, modifier: Modifier) {
    // Liga o vídeo enquanto a superfície está na composição e desliga ao sair.
    DisposableEffect(Unit) {
        // The Unit key makes this run once when the surface enters composition, not on every
        // recomposition.
        model.player.setVideoVisible(true)
        onDispose { model.player.setVideoVisible(false) }
    }
    // update runs again on recomposition, so a new playerOrNull gets rebound, and a null leaves
    // the view without a player.
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                useController = false
                // FIT keeps the whole frame visible, filling leftover space with the black shutter
                // color.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                setShutterBackgroundColor(android.graphics.Color.BLACK)
                // Mantém o último frame ao trocar/soltar o player, em vez de um corte pro preto.
                setKeepContentOnPlayerReset(true)
            }
        },
        modifier = modifier,
        // Desliga o player ao sair da composição.
        onRelease = { it.player = null },
        update = { it.player = model.player.playerOrNull },
    )
}
