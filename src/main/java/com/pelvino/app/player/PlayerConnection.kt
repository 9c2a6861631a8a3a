/*
 * Connects the UI to PlaybackService's media session through a MediaController that is built
 * asynchronously, and mirrors the player into StateFlows for state and position. Every command
 * goes through withController. It runs the block at once when a controller exists; otherwise it
 * queues the block and starts connect(), and queued blocks run in order once the controller
 * arrives. A Player.Listener rebuilds the whole state on each batch of events, and a 500 ms loop
 * updates the position. Tracks pass through prepare before they enter the queue, which fills in
 * downloaded URIs and keeps only downloaded tracks when offline.
 */
package com.pelvino.app.player

import android.content.ComponentName
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.pelvino.app.data.Network
import com.pelvino.app.data.Prefs
import com.pelvino.app.data.Track
import com.pelvino.app.data.hasOnlineVideo
import com.pelvino.app.data.toMediaItem
import com.pelvino.app.data.toTrack
import com.pelvino.app.download.DownloadRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Bridge entre a UI (coroutines) e o PlaybackService (media3).
class PlayerConnection(
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefs: Prefs,
    private val downloads: DownloadRepo,
    private val network: Network,
) {
    /**
     * Stays null until the async build succeeds. While a build is in flight, connecting stops a
     * second one from starting.
     */
    private var controller: MediaController? = null
    private var connecting = false
    /**
     * Commands issued before a controller exists. If the build fails they stay here, and they run
     * after a later connect succeeds.
     */
    private val pending = mutableListOf<(MediaController) -> Unit>()

    private val _state = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = _state
    private val _position = MutableStateFlow(0L)
    val position: StateFlow<Long> = _position

    private val _videoMode = MutableStateFlow(false) // modo vídeo online
    val videoMode: StateFlow<Boolean> = _videoMode
    fun setVideoMode(on: Boolean) {
        if (_videoMode.value == on) return
        // Set before the rebuild so that item() reads the new mode.
        _videoMode.value = on
        // reconstrói os itens que têm vídeo preservando posição/índice
        withController { c ->
            val idx = c.currentMediaItemIndex
            // The index and position are captured before any replacement and reapplied at the end.
            // The range check skips the seek when the queue has no items.
            val pos = c.currentPosition
            for (i in 0 until c.mediaItemCount) {
                val t = c.getMediaItemAt(i).toTrack()
                // Only items whose track has online video are rebuilt; every other item is left
                // untouched.
                if (t.hasOnlineVideo) c.replaceMediaItem(i, item(t))
            }
            if (idx in 0 until c.mediaItemCount) c.seekTo(idx, pos)
        }
    }
    /**
     * The height is prefs.onlineVideoHeight in video mode and 0 otherwise.
     */
    private fun item(t: Track) =
        t.toMediaItem(if (_videoMode.value) prefs.onlineVideoHeight else 0)

    /** Liga/desliga a renderização do vídeo. */
    fun setVideoVisible(visible: Boolean) {
        // Copies the current parameters and flips only the video track type, so any other
        // selection settings are kept.
        withController { c ->
            c.trackSelectionParameters = c.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, !visible)
                .build()
        }
    }

    /** A rádio: id da faixa "semente" (null = desligado). */
    @Volatile var radioSeed: String? = null

    private var sleepJob: Job? = null

    private val listener = object : Player.Listener {
        // Every event batch triggers a full refresh rather than a per-event update.
        override fun onEvents(player: Player, events: Player.Events) = refresh()
        override fun onPlayerError(error: PlaybackException) {
            // refresh keeps this text only while the controller still reports a playerError.
            _state.value = _state.value.copy(
                error = "Não deu pra tocar essa: ${error.errorCodeName}",
            )
        }
    }

    /** Acesso pontual ao player conectado. */
    val playerOrNull: Player? get() = controller

    fun connect() {
        if (controller != null || connecting) return
        connecting = true
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        // The callback runs on the main executor, so controller, connecting and pending are
        // touched from the main thread.
        future.addListener({
            connecting = false
            // On failure, connecting is already reset and controller stays null, so the next
            // command retries the build.
            val c = runCatching { future.get() }.getOrNull() ?: return@addListener
            controller = c
            c.addListener(listener)
            refresh()
            // Queued blocks run in the order they were added.
            pending.toList().forEach { it(c) }
            pending.clear()
        }, ContextCompat.getMainExecutor(context))

        // loop de posição da barra de progresso
        scope.launch {
            // Position is written only while playing or buffering. When paused, it comes from
            // refresh or seekTo instead.
            while (isActive) {
                val c = controller
                if (c != null && (c.isPlaying || c.playbackState == Player.STATE_BUFFERING)) {
                    _position.value = c.currentPosition
                }
                delay(500)
            }
        }
    }

    private fun withController(block: (MediaController) -> Unit) {
        val c = controller
        if (c != null) block(c) else {
            pending.add(block)
            connect()
        }
    }

    private fun refresh() {
        val c = controller ?: return
        // The queue is rebuilt from every controller item on each refresh.
        val q = (0 until c.mediaItemCount).map { c.getMediaItemAt(it).toTrack() }
        _position.value = c.currentPosition
        // An unknown duration (C.TIME_UNSET, which is negative) becomes 0. Any error text not
        // backed by playerError, including the offline warning, is cleared on the next event.
        _state.value = _state.value.copy(
            current = c.currentMediaItem?.toTrack(),
            isPlaying = c.isPlaying,
            isBuffering = c.playbackState == Player.STATE_BUFFERING,
            durationMs = c.duration.coerceAtLeast(0L),
            queue = q,
            index = c.currentMediaItemIndex,
            nextIndex = c.nextMediaItemIndex,
            shuffle = c.shuffleModeEnabled,
            repeatMode = c.repeatMode,
            error = if (c.playerError != null) _state.value.error else null,
        )
    }

    // ---- comandos ----

    // true = modo sem rede ligado OU a conexão caiu sozinha: usa só o offline
    val offline: Boolean get() = prefs.offlineMode || !network.online.value

    /**
     * Example: [A, B] with only A in localUris gives A a localUri. When offline, the result is
     * [A]; online, it is both tracks.
     */
    private fun prepare(tracks: List<Track>): List<Track> {
        val local = downloads.localUris.value
        val withPath = tracks.map {
            if (it.localUri == null && local[it.id] != null) it.copy(localUri = local[it.id])
            else it
        }
        return if (offline) withPath.filter { it.localUri != null } else withPath
    }

    private fun warnOffline() {
        _state.value = _state.value.copy(
            error = "Sem internet: só dá pra tocar as músicas baixadas",
        )
    }

    // toca a rádio a partir desta música
    fun playRadio(track: Track) {
        radioSeed = track.id
        play(listOf(track), keepSeed = true)
    }

    fun play(tracks: List<Track>, start: Int = 0, shuffle: Boolean = false, keepSeed: Boolean = false) = withController { c ->
        if (tracks.isEmpty()) return@withController
        if (!keepSeed) radioSeed = null
        // The start track is taken before filtering and then found again by id. Example: [A, B, C]
        // with start 1, offline and B not downloaded, gives [A, C]. indexOfFirst returns -1, which
        // is coerced to 0, so A plays.
        val seed = tracks.getOrNull(start)
        val list = prepare(tracks)
        if (list.isEmpty()) return@withController warnOffline()
        c.shuffleModeEnabled = shuffle
        // With shuffle on, the start is picked at random within the filtered list.
        val start = if (shuffle) list.indices.random()
        else list.indexOfFirst { it.id == seed?.id }.coerceAtLeast(0)
        c.setMediaItems(list.map { item(it) }, start, 0L)
        c.prepare()
        c.play()
    }

    fun playNext(track: Track) = withController { c ->
        if (c.mediaItemCount == 0) return@withController playRadio(track)
        val t = prepare(listOf(track)).firstOrNull() ?: return@withController warnOffline()
        // The track is inserted directly after the current item.
        c.addMediaItem(c.currentMediaItemIndex + 1, item(t))
    }

    fun addToQueue(tracks: List<Track>) = withController { c ->
        if (c.mediaItemCount == 0) return@withController play(tracks)
        val list = prepare(tracks)
        if (list.isEmpty()) return@withController warnOffline()
        c.addMediaItems(list.map { item(it) })
    }

    fun toggle() = withController { c ->
        if (c.isPlaying) c.pause() else {
            // An idle player has to be prepared again before play has any effect.
            if (c.playbackState == Player.STATE_IDLE) c.prepare()
            // An ended player is sent back to the start of the current item before playing.
            if (c.playbackState == Player.STATE_ENDED) c.seekTo(0)
            c.play()
        }
    }

    fun next() = withController { it.seekToNextMediaItem() }

    // botão "voltar": passados 4s reinicia a faixa; senão volta a anterior
    fun previous() = withController {
        // Example: at 4500 ms the track restarts; at 3000 ms playback moves to the previous item.
        if (it.currentPosition > 4000) it.seekTo(0) else it.seekToPreviousMediaItem()
    }

    fun seekTo(ms: Long) = withController {
        it.seekTo(ms)
        // Set right away because the polling loop skips updates while paused.
        _position.value = ms
    }

    fun skipTo(index: Int) = withController {
        it.seekTo(index, 0)
        it.play()
    }

    /** Põe a fila sem tocar; [playCurrent] toca. */
    fun setQueue(tracks: List<Track>, index: Int) = withController { c ->
        if (tracks.isEmpty()) return@withController
        radioSeed = null
        val seed = tracks.getOrNull(index)
        val list = prepare(tracks)
        if (list.isEmpty()) return@withController warnOffline()
        // Uses the same seed lookup as play, but with no shuffle and no call to play.
        c.setMediaItems(list.map { item(it) }, list.indexOfFirst { it.id == seed?.id }.coerceAtLeast(0), 0L)
        c.prepare()
    }

    fun playCurrent() = withController { it.play() }

    fun removeAt(index: Int) = withController { it.removeMediaItem(index) }

    fun move(from: Int, to: Int) = withController { it.moveMediaItem(from, to) }

    fun clearQueue() = withController {
        it.stop()
        it.clearMediaItems()
    }

    fun setShuffle(on: Boolean) = withController { it.shuffleModeEnabled = on }

    fun cycleRepeat() = withController {
        // Cycles OFF → ALL → ONE → OFF; any other value returns to OFF.
        it.repeatMode = when (it.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }

    fun dismissError() { _state.value = _state.value.copy(error = null) }

    // Timer de dormir: minutes = 0 cancela; minutes < 0 = "fim da música".
    fun sleepIn(minutes: Int) {
        // Any earlier timer is always cancelled first, so at most one is active.
        sleepJob?.cancel()
        if (minutes == 0) {
            _state.value = _state.value.copy(sleepAt = 0L)
            return
        }
        val c = controller
        val wait = if (minutes < 0 && c != null) {
            (c.duration.coerceAtLeast(0L) - c.currentPosition).coerceAtLeast(1000L)
        } else {
            minutes * 60_000L
        }
        // sleepAt holds the wall-clock deadline; 0 means no timer is set.
        _state.value = _state.value.copy(sleepAt = System.currentTimeMillis() + wait)
        sleepJob = scope.launch {
            delay(wait)
            // Only pauses the player; it does not stop it or clear the queue.
            controller?.pause()
            _state.value = _state.value.copy(sleepAt = 0L)
        }
    }
}
