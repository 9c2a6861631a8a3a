/*
 * Runs music playback as a media session service. onCreate builds an ExoPlayer whose sources come
 * from YtMediaSourceFactory, attaches a listener and publishes the player through a MediaSession
 * that controllers get from onGetSession. Each item transition records a play and may append radio
 * picks, which are fetched on a main-thread coroutine scope. Remote stream errors get one retry
 * after the track is marked broken; other errors skip ahead. radioLoading and retriedId are shared
 * between the listener callbacks and that coroutine, and onDestroy cancels the scope before
 * releasing the effects, player and session.
 */
package com.pelvino.app.player

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.pelvino.app.Graph
import com.pelvino.app.MainActivity
import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.Track
import com.pelvino.app.data.toMediaItem
import com.pelvino.app.data.toTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Serviço de mídia.
 * Mantém o [ExoPlayer] e a [MediaSession] e estende a fila com itens parecidos
 * quando o rádio automático está ligado.
 */
class PlaybackService : MediaSessionService() {

    private val graph: Graph get() = PelvinoApp.graph
    private var session: MediaSession? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main keeps
     * the player calls made inside launch on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Blocks a second radio fetch while one is in flight; it is cleared only at the end of the
     * launched block.
     */
    private var radioLoading = false
    /**
     * Id of the track that already used its single error retry; every transition clears it, so
     * each new item gets its own retry.
     */
    private var retriedId: String? = null

    private object SessionCallback : MediaSession.Callback {
        // Sem trabalho de rede ou banco dentro do playerThread do Media3.
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<MutableList<MediaItem>> {
            // Items that carry a request URI keep their metadata with that URI as the playback
            // URI; all others are rebuilt through toTrack and toMediaItem. The future is returned
            // already completed.
            val resolved = mediaItems.map { incoming ->
                val mediaUri = incoming.requestMetadata.mediaUri
                if (mediaUri != null) {
                    incoming.buildUpon().setUri(mediaUri).build()
                } else {
                    incoming.toTrack().toMediaItem()
                }
            }
            return Futures.immediateFuture(resolved.toMutableList())
        }
    }

    override fun onCreate() {
        super.onCreate()
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(YtMediaSourceFactory(this, graph.resolver))
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()
        player.addListener(
            object : Player.Listener {
                override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                    val current = item ?: return
                    retriedId = null
                    val track = current.toTrack()
                    // Falha ao registrar a reprodução é ignorada.
                    scope.launch { runCatching { graph.library.recordPlay(track) } }
                    maybeExtendRadio(player)
                }

                override fun onAudioSessionIdChanged(sessionId: Int) {
                    graph.effects.attach(sessionId)
                }

                override fun onPlayerError(error: PlaybackException) {
                    val current = player.currentMediaItem ?: return
                    val track = current.toTrack()
                    Log.w(TAG, "erro tocando ${track.id}", error)
                    // Only tracks without a localUri are retried, and only once per id; a second
                    // error on the same id falls through to the skip branch. The saved position
                    // lets playback resume where it failed.
                    if (track.localUri == null && retriedId != track.id) {
                        // Stream remoto falhou: marca como quebrado e tenta de novo uma vez.
                        retriedId = track.id
                        graph.resolver.markBroken(track.id)
                        val position = player.currentPosition
                        player.prepare()
                        player.seekTo(position)
                        player.play()
                    } else if (player.hasNextMediaItem()) {
                        player.seekToNextMediaItem()
                        player.prepare()
                        player.play()
                    }
                }
            },
        )
        // Liga os efeitos de áudio à sessão de áudio do player.
        player.setAudioSessionId(Util.generateAudioSessionIdV21(this))
        // Effects attach to the session id generated here; onAudioSessionIdChanged reattaches them
        // on any later change.
        graph.effects.attach(player.audioSessionId)

        // Tapping the session UI opens MainActivity with EXTRA_OPEN_PLAYER set.
        val openApp = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_PLAYER, true),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        session = MediaSession.Builder(this, player)
            .setSessionActivity(openApp)
            .setCallback(SessionCallback)
            .build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = session?.player
        // When the app task is swiped away, the service stays alive only if it is set to play and
        // has queued items.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Cancelling first keeps a pending radio coroutine from touching the player after it is
        // released.
        scope.cancel()
        graph.effects.release()
        session?.run {
            player.release()
            release()
        }
        session = null
        super.onDestroy()
    }

    private fun maybeExtendRadio(player: ExoPlayer) {
        if (!graph.prefs.autoRadio || radioLoading || graph.player.offline) return
        // Radio extends only near the end of the queue: with 10 items, index 8 passes (8 < 8 is
        // false) but index 7 returns.
        if (player.currentMediaItemIndex < player.mediaItemCount - 2) return
        val current = player.currentMediaItem?.toTrack() ?: return
        // The last queued item is the fallback seed.
        val seed = player.getMediaItemAt(player.mediaItemCount - 1).toTrack()
        radioLoading = true
        scope.launch {
            // A snapshot of queued ids, used to keep picks that are already queued out.
            val queuedIds = (0 until player.mediaItemCount)
                .map { player.getMediaItemAt(it).toTrack().id }
                .toSet()
            val disliked = graph.library.dislikedIds.first()
            // A stored radioSeed wins over the last queued item.
            val basis = graph.player.radioSeed ?: seed.id
            var picks = radioFor(basis)
                .filter { it.isCandidate(disliked, queuedIds) }
            // With fewer than 3 picks from a seed that is not the current track, current becomes
            // the new seed and its picks are merged without duplicates: 2 + 20 gives up to 22.
            if (picks.size < 3 && basis != current.id) {
                // Semente esgotou: rádio novo a partir da faixa atual.
                graph.player.radioSeed = current.id
                val offshoot = radioFor(current.id)
                    .filter { it.isCandidate(disliked, queuedIds) }
                picks = (picks + offshoot).distinctBy { it.id }
            } else if (graph.player.radioSeed == null) {
                graph.player.radioSeed = basis
            }
            picks = picks.take(25)
            val localUris = graph.downloads.localUris.value
            // The height is 0 unless video mode is on.
            val height = if (graph.player.videoMode.value) graph.prefs.onlineVideoHeight else 0
            if (picks.isNotEmpty()) {
                // Downloaded picks get their localUri and play from disk.
                player.addMediaItems(
                    picks.map { pick ->
                        localUris[pick.id]?.let { pick.copy(localUri = it) } ?: pick
                    }.map { it.toMediaItem(height) },
                )
            }
            radioLoading = false
        }
    }

    /**
     * Drops disliked tracks, queued tracks and anything over 900 seconds.
     */
    private fun Track.isCandidate(disliked: Set<String>, queuedIds: Set<String>): Boolean =
        id !in disliked && id !in queuedIds && durationSec <= 900

    /** Faixas parecidas com [id]: YouTube Music primeiro, YouTube como reserva. */
    private suspend fun radioFor(id: String): List<Track> {
        // Rádio do YouTube Music a partir da faixa.
        val ytMusic = runCatching { graph.ytMusic.queue("RDAMVM$id", id) }.getOrDefault(emptyList())
            .filter { it.id != id && it.title.isNotBlank() }
        // Five or more YouTube Music results are used as they are; otherwise YouTube radio
        // replaces them, and a failure there yields an empty list.
        if (ytMusic.size >= 5) return ytMusic
        // Com poucos resultados ou falha, usa o rádio do YouTube no lugar.
        return runCatching { graph.youtube.radio(id) }.getOrDefault(emptyList())
    }

    companion object {
        private const val TAG = "PlaybackService"
    }
}
