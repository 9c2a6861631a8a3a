/*
 * Plays media through MainActivity and the PlaybackService that ServiceHost binds, with
 * PacedShadowAudioTrack standing in for the audio output. Tests act through the player facade
 * (graph.player) or on-screen controls. They then pump the service ExoPlayer's playback looper
 * through Reproducao.pump and until, and check player.state, the position and the ExoPlayer's
 * tracks. Covered are position and video mode, queue edits, repeat, shuffle and the previous rule,
 * the sleep timer, auto radio with dislikes, offline mode, error retry and skip, the equalizer,
 * and the full-screen VideoActivity.
 */
package com.pelvino.app.player

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.MainActivity
import com.pelvino.app.PelvinoApp
import com.pelvino.app.Reproducao
import com.pelvino.app.ServiceHost
import com.pelvino.app.Servidores
import com.pelvino.app.data.Track
import com.pelvino.app.ui.video.VideoActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.pelvino.app.closeWhatsNew
import com.pelvino.phone.PacedShadowAudioTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

/** The media session as the app joins it (MainActivity + the bound PlaybackService), paced by the fake clock. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [PacedShadowAudioTrack::class], instrumentedPackages = ["androidx.media3.common.util"])
class PlaybackTest {
    /**
     * Held in a field so tests can reach host.player and its playback looper. It is also the outer
     * rule in the chain.
     */
    private val host = ServiceHost()
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Before
    fun openedWithWhatsNewClosed() = compose.closeWhatsNew()

    private val graph get() = PelvinoApp.graph
    private val player get() = graph.player
    private val state get() = player.state.value
    private val ids get() = state.queue.map { it.id }

    private fun faixa(id: String, title: String, dur: Long, artist: String = "Os Ventanias") =
        Track(id, "https://www.youtube.com/watch?v=$id", title, artist, dur, null)

    private val glass = faixa("Tz4pW8cRv1E", "Glass Horizon", 187, "Aurora Vale")
    private val coracao = faixa("Cq8dN3wZa7P", "Coração de Vidro", 198)
    private val vento = faixa("Ao3nE5rQy0L", "Vento Sul", 156)
    private val farol = faixa("Ud2kZ7gLo4N", "Farol", 174)
    private val lua = faixa("Pq4vH8nTe2R", "Lua de Papel", 203)

    /**
     * Pumps the playback looper for ms, in steps of stepMs.
     */
    private fun pump(ms: Long, stepMs: Long = 10) = Reproducao.pump(host.player.playbackLooper, ms, stepMs)
    private fun until(what: String, done: () -> Boolean) =
        assertTrue(what, Reproducao.until(host.player.playbackLooper, done = done))
    /**
     * Each tap pumps 300 ms so the player and UI settle before the next check.
     */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick().also { pump(300) }
    /**
     * A negative n (the default) picks the last matching icon; otherwise the n-th one is picked.
     */
    private fun tapIcon(description: String, n: Int = -1) = compose.onAllNodesWithContentDescription(description)
        .let { if (n < 0) it.onLast() else it[n] }.performClick().also { pump(300) }
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun play(vararg tracks: Track) {
        // With autoRadio off, the queue holds exactly the given tracks.
        graph.prefs.autoRadio = false
        player.play(tracks.toList())
        until("playing ${tracks.first().title}") { state.isPlaying && state.current?.id == tracks.first().id }
    }

    private fun openPlayer() {
        // The last node with the current title is the mini player. Clicking it opens the full
        // player, and the Recolher icon confirms that it opened.
        compose.onAllNodesWithText(state.current!!.title).onLast().performClick() // the mini player, over Home
        pump(500)
        assertTrue(compose.onAllNodesWithContentDescription("Recolher").fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun playsACatalogueTrackWithItsPositionAdvancingAndAVideoWithItsAudio() {
        play(glass, coracao)
        // The mini player shows it.
        assertTrue(shows("Glass Horizon"))
        pump(1000)
        val before = player.position.value
        pump(3000)
        // Pumping 3000 ms after a 1000 ms warm-up must move the position by 2500 to 3500 ms, a
        // tolerance of ±500 ms.
        assertTrue("${player.position.value} after $before", player.position.value - before in 2500..3500)
        // The track's 187 s becomes 187,000 ms.
        assertEquals(187_000L, state.durationMs)
        // The history records it.
        assertEquals(glass.id, runBlocking { graph.library.history().first() }.first().id)
        // Video mode: the video height plays with the track's audio beside it.
        player.setVideoMode(true)
        // Waits until the ExoPlayer holds a video track, then checks that an audio track stays
        // selected beside it.
        until("video playing") { state.isPlaying && host.player.currentTracks.containsType(C.TRACK_TYPE_VIDEO) }
        assertTrue(host.player.currentTracks.isTypeSelected(C.TRACK_TYPE_AUDIO))
        val at = player.position.value
        pump(2000)
        assertTrue(player.position.value > at)
    }

    @Test
    fun queueEditsInTheSheetAndThroughTheConnection() {
        play(glass, coracao, vento)
        player.addToQueue(listOf(farol))
        player.playNext(lua)
        pump(100)
        // playNext puts lua right after the current track, and addToQueue appends farol at the
        // end.
        assertEquals(listOf(glass, lua, coracao, vento, farol).map { it.id }, ids)
        // [glass, lua, coracao, vento, farol] becomes [glass, farol, lua, coracao, vento] after
        // move(4, 1). removeAt(2) then drops lua.
        player.move(4, 1)
        player.removeAt(2)
        pump(100)
        assertEquals(listOf(glass, farol, coracao, vento).map { it.id }, ids)
        // The queue sheet: move up, remove, jump.
        openPlayer()
        tap("Fila")
        tapIcon("Subir", 0) // Farol above Glass Horizon
        assertEquals(listOf(farol, glass, coracao, vento).map { it.id }, ids)
        // Index 3 of the remove icons drops vento, the fourth entry in the queue.
        tapIcon("Tirar da fila", 3)
        assertEquals(listOf(farol, glass, coracao).map { it.id }, ids)
        tap("Coração de Vidro")
        until("jumped") { state.current?.id == coracao.id && state.isPlaying }
        player.clearQueue()
        pump(100)
        assertEquals(emptyList<String>(), ids)
        assertEquals(null, state.current)
    }

    @Test
    fun repeatShuffleAndThePreviousRuleOnTheFullPlayer() {
        play(glass, coracao)
        openPlayer()
        // Each Repeat tap advances the mode: off to all, all to one, then one back to off.
        val modes = (1..3).map { tapIcon("Repeat"); state.repeatMode }
        assertEquals(listOf(Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), modes)
        tapIcon("Aleatório")
        assertTrue(state.shuffle)
        tapIcon("Aleatório")
        assertFalse(state.shuffle)
        tapIcon("Próxima")
        until("second") { state.index == 1 && state.isPlaying }
        // Within 4 s "previous" goes back a track...
        pump(1000)
        tapIcon("Anterior")
        until("first") { state.index == 0 }
        // ...past 4 s it restarts the track.
        player.seekTo(5000)
        pump(500)
        tapIcon("Anterior")
        assertEquals(0, state.index)
        assertTrue(player.position.value < 1500)
    }

    @Test
    fun sleepTimerFromItsSheetAndPausing() {
        play(glass)
        openPlayer()
        tap("Timer")
        tap("15 minutos")
        // 15 minutos sets sleepAt as a wall-clock time 15 minutes ahead. The range allows for the
        // time that passed since the tap.
        assertTrue(state.sleepAt - System.currentTimeMillis() in 14 * 60_000L..15 * 60_000L)
        // The action now counts down instead of saying "Timer".
        assertFalse(shows("Timer"))
        // sleepIn(0) cancels the timer, resetting sleepAt to 0. After sleepIn(1), 61 s of pumping
        // is enough to reach the timer, which pauses playback and resets sleepAt.
        player.sleepIn(0)
        pump(100)
        assertEquals(0L, state.sleepAt)
        player.sleepIn(1)
        pump(61_000, stepMs = 100)
        assertFalse(state.isPlaying)
        assertFalse(host.player.playWhenReady)
        assertEquals(0L, state.sleepAt)
    }

    @Test
    fun autoRadioAddsTracksButNotDislikedOnes() {
        // What the service asks: YouTube Music's queue when it gives 5 or more, else YouTube's radio.
        val radio = runCatching { runBlocking { graph.ytMusic.queue("RDAMVM${glass.id}", glass.id) } }.getOrDefault(emptyList())
            .filter { it.id != glass.id }.takeIf { it.size >= 5 } ?: runBlocking { graph.youtube.radio(glass.id) }
        // The first candidate is disliked before playback starts, so auto radio must leave it out.
        val odiada = radio.first()
        runBlocking { graph.library.setDisliked(odiada, true) }
        graph.prefs.autoRadio = true
        player.play(listOf(glass))
        until("radio added") { state.queue.size > 1 }
        assertFalse(odiada.id in ids)
    }

    @Test
    fun offlineKeepsOnlyDownloadedTracksAndWarns() {
        val arquivo = File(compose.activity.cacheDir, "sol.wav")
        // Downloads an audio clip to the cache so that a track can play from a file uri.
        URL("${Servidores.base}/videoplayback?id=Wp1aK7xCt8S&itag=139").openStream().use { i -> arquivo.outputStream().use { i.copyTo(it) } }
        val local = faixa("Wp1aK7xCt8S", "Sol de Inverno", 61).copy(localUri = Uri.fromFile(arquivo).toString())
        // With offlineMode on, playing a streaming-only track shows the Sem internet warning.
        graph.prefs.offlineMode = true
        player.play(listOf(glass))
        until("warned") { shows("Sem internet") }
        // start = 1 picks local. Only the track with a localUri stays in the queue.
        player.play(listOf(glass, local, coracao), start = 1)
        until("local playing") { state.isPlaying }
        assertEquals(listOf(local.id), ids)
    }

    @Test
    fun aStreamErrorIsRetriedOnceThenSkipped() {
        var erros = 0
        // Counts every error the service's ExoPlayer reports.
        host.player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                erros++
            }
        })
        // A track that fails to play. Two errors are expected before the player skips to coracao.
        val quebrada = faixa("zzQuebrada1", "Faixa Quebrada", 100)
        graph.prefs.autoRadio = false
        player.play(listOf(quebrada, coracao))
        until("skipped to the next") { state.current?.id == coracao.id && state.isPlaying }
        // One retry (through markBroken and yt-dlp), then the skip.
        assertEquals(2, erros)
    }

    @Test
    fun equalizerSheetShowsTheBands() {
        play(glass)
        openPlayer()
        val fx = graph.effects
        // The effects expose 5 bands, and the sheet shows one 0 dB label per band.
        assertEquals(5, fx.bandCount)
        tapIcon("Equalizador")
        assertTrue(shows("Equalizador"))
        assertEquals(5, compose.onAllNodesWithText("0 dB").fetchSemanticsNodes().size)
        fx.setEnabled(true)
        // Sets band 2 to level 0, which bandLevel then reads back.
        fx.setBandLevel(2, 0)
        assertEquals(0, fx.bandLevel(2))
        assertTrue(fx.enabled.value)
    }

    @Test
    fun videoActivityPlaysTheVideoFullScreen() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VideoActivity::class.java)
            .putExtra("video_id", glass.id).putExtra("titulo", glass.title).putExtra("posicao", 30_000L)
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        // The activity's content view is the PlayerView itself, and its player is an ExoPlayer.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as PlayerView
        val exo = view.player as ExoPlayer
        // Waits on the activity's own ExoPlayer looper, not the service's.
        assertTrue(Reproducao.until(exo.playbackLooper) { exo.isPlaying })
        assertTrue(exo.currentPosition >= 30_000L)
        assertTrue(exo.currentTracks.isTypeSelected(C.TRACK_TYPE_AUDIO))
        activity.finish()
    }
}
