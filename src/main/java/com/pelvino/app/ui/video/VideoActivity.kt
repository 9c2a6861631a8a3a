package com.pelvino.app.ui.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

/** Vídeo em tela cheia, tocado online a partir do id do YouTube. */
class VideoActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("Playback: media session, stream resolution, queue, player screens, sleep, equalizer, video")
    }

    companion object {
        private const val EXTRA_ID = "video_id"
        private const val EXTRA_TITLE = "titulo"
        private const val EXTRA_POSITION = "posicao"

        fun openOnline(context: Context, videoId: String, title: String, positionMs: Long) {
            context.startActivity(
                Intent(context, VideoActivity::class.java)
                    .putExtra(EXTRA_ID, videoId)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_POSITION, positionMs),
            )
        }
    }
}
