/*
 * Plays a YouTube video full screen in a player owned by this activity. openOnline packs the id,
 * title and start position into intent extras. onCreate unpacks them, builds an ExoPlayer on
 * YtMediaSourceFactory with the app's resolver, hides the system bars and starts playing from that
 * position. onDestroy releases the player.
 */
package com.pelvino.app.ui.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.pelvino.app.PelvinoApp
import com.pelvino.app.player.YtMediaSourceFactory

/** Vídeo em tela cheia, tocado online a partir do id do YouTube. */
class VideoActivity : ComponentActivity() {
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val graph = PelvinoApp.graph
        // finish() returns Unit, so with no id onCreate returns here and no player is built.
        val id = intent.getStringExtra(EXTRA_ID) ?: return finish()
        title = intent.getStringExtra(EXTRA_TITLE)
        // Um player só desta tela, com o mesmo resolvedor do app (vídeo na altura escolhida + áudio).
        val exo = ExoPlayer.Builder(this).setMediaSourceFactory(YtMediaSourceFactory(this, graph.resolver)).build()
        player = exo
        setContentView(PlayerView(this).apply { this.player = exo })
        WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        // The URI carries the id and the preferred video height as v; the start position is in ms
        // and defaults to 0 without the extra.
        exo.setMediaItem(
            MediaItem.fromUri("yt://$id?v=${graph.prefs.onlineVideoHeight}"),
            intent.getLongExtra(EXTRA_POSITION, 0L),
        )
        exo.prepare()
        exo.play()
    }

    override fun onDestroy() {
        player?.release()
        // Clearing the field makes a repeated release through player? a no-op.
        player = null
        super.onDestroy()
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
