/*
 * Runs real downloads through graph.downloads against the test server, with the activity running
 * so its screens, notifications and view model are live. newest reads the latest row for a track
 * from Room on the IO dispatcher. finished polls it while idling the main looper until the status
 * is done or error. The resulting files are checked with the ffprobe tool and graph.ffmpeg,
 * notifications through Robolectric's NotificationManager shadow, and the Downloads screen through
 * its text. Other tests cover yt-dlp, failure and retry, delete, recovery of a stuck row, and
 * download on favouriting.
 */
package com.pelvino.app.download

import android.app.NotificationManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.MainActivity
import com.pelvino.app.PelvinoApp
import com.pelvino.app.ServiceHost
import com.pelvino.app.Servidores
import com.pelvino.app.data.Track
import com.pelvino.app.data.db.DownloadEntity
import com.pelvino.app.ui.MainViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The download queue with the native engine (chunked ranges + ffmpeg) and yt-dlp, its notifications, screen and offline play. */
@RunWith(AndroidJUnit4::class)
class DownloadsTest {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    private val graph get() = PelvinoApp.graph
    private val dao get() = graph.db.downloads()
    /**
     * Scoped to the activity, so this is the same MainViewModel instance the screens use.
     */
    private val vm get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]

    private fun faixa(id: String, title: String, dur: Long, artist: String = "Os Ventanias") =
        Track(id, "https://www.youtube.com/watch?v=$id", title, artist, dur, "https://i.ytimg.com/vi/$id/hqdefault.jpg")

    private val sol = faixa("Wp1aK7xCt8S", "Sol de Inverno", 61)
    private val teaser = faixa("Ya5wS2hEq7C", "Lanterns (Teaser)", 40, "Kenji Mori")

    /** The track's newest download, read off the main thread (as the app's screens read through Room's executor). */
    private fun newest(trackId: String): DownloadEntity? = runBlocking(Dispatchers.IO) {
        // The highest id for the track is its latest enqueue, so a second download of the same
        // track is picked up instead of the first.
        graph.db.openHelper.readableDatabase
            .query("SELECT id FROM downloads WHERE track_id = ? ORDER BY id DESC LIMIT 1", arrayOf(trackId))
            .use { c -> if (c.moveToFirst()) dao.get(c.getLong(0)) else null }
    }

    /** Waits for [done], running the main looper's tasks (coroutines on Main resume there) between looks. */
    private fun until(ms: Long, done: () -> Boolean) = compose.waitUntil(ms) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /** Waits (idling the main looper) until the track's newest download leaves the queue; returns it. */
    private fun finished(trackId: String): DownloadEntity {
        var d: DownloadEntity? = null
        // A waitUntil timeout is rethrown as an AssertionError carrying the last row seen, so the
        // failure shows its status and error.
        runCatching {
            until(60_000) {
                d = newest(trackId)
                d?.status == "done" || d?.status == "error"
            }
        }.onFailure { throw AssertionError("download of $trackId: $d", it) }
        // Safe only after the wait succeeded, since done or error means a row was read.
        return d!!
    }

    /**
     * Needs an ffprobe binary on the PATH; csv=p=0 prints bare values, one line per stream, as in
     * "mp3\npng".
     */
    private fun probe(file: File, entries: String): String = ProcessBuilder(
        "ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.path,
    ).start().inputStream.bufferedReader().readText().trim()

    private fun enqueue(t: Track, o: DownloadOptions) = runBlocking { graph.downloads.enqueue(listOf(t), o) }

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun mp3ThroughTheNativeEngineEndsDoneWithAPlayableFileAndItsNotification() {
        enqueue(sol, DownloadOptions(audioFormat = "mp3", audioKbps = 128))
        val d = finished(sol.id)
        // Comparing the pair shows both error and status if it fails.
        assertEquals(null to "done", d.error to d.status)
        val file = File(Uri.parse(d.fileUri).path!!)
        assertTrue(d.fileName!!.startsWith("Sol de Inverno") && d.fileName!!.endsWith(".mp3"))
        assertEquals(file.length(), d.sizeBytes)
        // An ID3 tag header at the start of the file.
        assertEquals("ID3", String(file.readBytes().copyOf(3)))
        // Decodes whole (ffmpeg fails on a broken file): mp3 audio of the track's length, with the cover.
        graph.ffmpeg.run(listOf("-i", file.path, "-f", "null", "-"))
        assertEquals("mp3\npng", probe(file, "stream=codec_name"))
        // Within 0.5 s of the track's 61 s.
        assertEquals(61.0, probe(file, "format=duration").toDouble(), 0.5)
        val done = shadowOf(graph.context.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getString("android.title") == "Download concluído" }
        assertEquals(d.fileName, done.extras.getString("android.text"))
        // Tapping the notification opens the app on its Downloads screen.
        assertTrue(shadowOf(done.contentIntent).savedIntent.getBooleanExtra(MainActivity.EXTRA_OPEN_DOWNLOADS, false))
        // Offline mode plays the local file: the queue gets the file's URI, not the yt:// stream.
        until(10_000) { graph.downloads.localUris.value[sol.id] == d.fileUri }
        graph.prefs.offlineMode = true
        graph.player.play(listOf(sol))
        until(10_000) { graph.player.state.value.current?.localUri == d.fileUri }
    }

    @Test
    fun videoMergesIntoMp4AndARangeIsCut() {
        // A 240p video merged into mp4 with the cover as a third stream.
        enqueue(teaser, DownloadOptions(video = true, videoHeight = 240, videoContainer = "mp4"))
        val v = finished(teaser.id)
        val file = File(Uri.parse(v.fileUri).path!!)
        assertEquals("done", v.status)
        assertEquals("h264\naac\npng", probe(file, "stream=codec_name"))
        assertEquals("240", probe(file, "stream=height").lines().first())
        // An audio section 0:10-0:25 of the same track: 15 s of m4a.
        enqueue(teaser, DownloadOptions(audioFormat = "m4a", embedThumb = false, range = "0:10-0:25"))
        val a = finished(teaser.id)
        assertTrue(a.fileName!!.endsWith(".m4a"))
        // The cut runs from 0:10 to 0:25: 25 − 10 = 15 s, within 0.5 s.
        assertEquals(15.0, probe(File(Uri.parse(a.fileUri).path!!), "format=duration").toDouble(), 0.5)
    }

    @Test
    fun ytDlpEngineCutsASectionToo() {
        // The engine preference is switched before enqueueing, so this download goes through
        // yt-dlp.
        graph.prefs.ytEngine = "ytdlp"
        enqueue(teaser, DownloadOptions(audioFormat = "mp3", range = "0:05-0:15", sponsorBlock = true, aria2 = true))
        val d = finished(teaser.id)
        assertEquals(null to "done", d.error to d.status)
        // The cut runs from 0:05 to 0:15: 15 − 5 = 10 s.
        assertEquals(10.0, probe(File(Uri.parse(d.fileUri).path!!), "format=duration").toDouble(), 0.5)
    }

    @Test
    fun aFailedDownloadShowsItsErrorRetriesAndDeleteRemovesFileAndRow() {
        // One 429 makes the first attempt end in error; the retry then goes through.
        Servidores.limitar(1)
        enqueue(sol, DownloadOptions())
        assertEquals("error", finished(sol.id).status)
        compose.onAllNodesWithText("Downloads").onFirst().performClick()
        until(10_000) { shows("Falhou: ") }
        compose.onAllNodesWithContentDescription("Tentar de novo").onFirst().performClick()
        // Without waiting for the status to leave error, finished would return the old failed row
        // at once.
        until(10_000) { newest(sol.id)?.status != "error" }
        val d = finished(sol.id)
        assertEquals("done", d.status)
        // "MP3 · 320 kbps" is the label that default DownloadOptions produce, as the favourite
        // check below shows as well.
        until(10_000) { shows("MP3 · 320 kbps · ") && !shows("Falhou") }
        val file = File(Uri.parse(d.fileUri).path!!)
        assertTrue(file.isFile)
        compose.onAllNodesWithContentDescription("Apagar download").onFirst().performClick()
        // Deleting the only download leaves the empty-list text.
        until(10_000) { shows("Nenhum download") }
        assertFalse(file.exists())
        assertNull(runBlocking { dao.get(d.id) })
    }

    @Test
    fun recoverRequeuesAStuckRowAndFavouritingDownloads() {
        // A row left 'active' by a process that died mid-download goes back to the queue and finishes.
        val id = runBlocking {
            // Inserted as active with 0.4 progress, as a row left behind by a process that died
            // mid-download.
            dao.insert(DownloadEntity(track = teaser, isVideo = false, options = DownloadOptions(embedThumb = false).toText(),
                label = "MP3", status = "active", progress = 0.4f, stage = "baixando", createdAt = 1))
        }
        runBlocking { graph.downloads.recover() }
        // The same id finishes, so recover re-queued the row itself rather than adding a new one.
        assertEquals("done", finished(teaser.id).status.also { assertEquals(id, newest(teaser.id)!!.id) })
        // Auto-download on: favouriting a track puts it in the queue with the default audio options.
        graph.prefs.autoDownloadFavorites = true
        // Run on the UI thread, where the activity's view model is used.
        compose.runOnUiThread { vm.toggleFavorite(sol) }
        val d = finished(sol.id)
        // Favouriting enqueued it with the default audio options, labelled MP3 at 320 kbps.
        assertEquals("MP3 · 320 kbps" to "done", d.label to d.status)
    }
}
