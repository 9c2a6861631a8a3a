package com.pelvino.app.ui.player

import androidx.compose.runtime.DisposableEffectResult
import com.pelvino.app.ui.MainViewModel

/**
 * Resultado do DisposableEffect de [VideoSurface]: ao sair da composição,
 * marca o vídeo do player como não visível.
 */
class VideoSurfaceDisposable(
    private val main: MainViewModel,
) : DisposableEffectResult {
    /**
     * Runs when VideoSurface leaves composition, including when the whole player screen closes.
     */
    override fun dispose() {
        main.player.setVideoVisible(false)
    }
}
