/*
 * Exercises the two native tools the app drives, yt-dlp and ffmpeg, through the shared
 * PelvinoApp.graph. The tests cover playback resolution falling back to yt-dlp, yt-dlp's
 * self-update and its staleness check, a yt-dlp download with audio extraction and embedding, and
 * an ffmpeg conversion. Each test checks the returned value or the file's leading bytes on
 * success, and the tool's own message on failure. The update test relies on the app's start-up
 * update having finished, which inicioAtualizado waits for.
 */
package com.pelvino.app.engine

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.PelvinoApp
import com.pelvino.app.Servidores
import java.io.File
import java.io.IOException
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** yt-dlp (stubs/yt-dlp against the stand-in server) and ffmpeg, as the app ships them in nativeLibraryDir. */
@RunWith(AndroidJUnit4::class)
class EnginesTest {
    /**
     * Getters rather than stored values, so each access reads the graph and application instance
     * that are current when the test runs.
     */
    private val graph get() = PelvinoApp.graph
    private val app get() = PelvinoApp.getInstance()

    /** The app's start updates yt-dlp when it never did (stable, 2025.01.15 -> 2025.06.30): wait for it. */
    private fun inicioAtualizado() {
        // Polls every 50 ms for at most 30 s. Once the deadline passes, check throws
        // IllegalStateException and fails the test instead of letting it hang. A nonzero
        // lastYtdlpUpdate is the only sign used that the start-up update finished.
        val ate = System.currentTimeMillis() + 30_000
        while (graph.prefs.lastYtdlpUpdate == 0L) check(System.currentTimeMillis() < ate).also { Thread.sleep(50) }
    }

    @Test
    fun playbackThatNewPipeCannotResolveGoesThroughYtDlp() {
        // YouTube turns NewPipe's watch page away (429) and yt-dlp's own request gets through.
        Servidores.limitar(1)
        // The resolved stream must come from yt-dlp, carry itag 140 in its URL and report the
        // length asserted below. Its headers must include a User-Agent.
        val audio = graph.resolver.resolve(Uri.parse("yt://Lf3hU5yMr6B"))
        assertTrue(audio.viaYtDlp)
        assertTrue("itag=140" in audio.url)
        // The expected length is 44 + 233 × 16000 = 3,728,044 bytes.
        assertEquals(44L + 233 * 16000, audio.contentLength)
        assertTrue("User-Agent" in audio.headers)
        // Fetches the resolved URL with the app's own OkHttp client and checks that the first four
        // bytes are RIFF. The use block closes the response.
        graph.http.newCall(Request.Builder().url(audio.url).build()).execute().use {
            assertEquals("RIFF", String(it.body!!.bytes().copyOf(4)))
        }
        // The preference sends every playback through yt-dlp, video heights too (video only: not muxed).
        graph.prefs.preferYtDlpPlayback = true
        // With the preference on, a request carrying v=200 also goes through yt-dlp and yields a
        // stream that is not muxed.
        val video = graph.resolver.resolve(Uri.parse("yt://Jm9eF6bVn3D?v=200"))
        assertTrue(video.viaYtDlp && "itag=160" in video.url && !video.muxed)
    }

    @Test
    fun updateReportsTheNewVersionThenSaysCurrentAndRunsOnlyWhenStale() {
        inicioAtualizado()
        // update(false) returns yt-dlp's output line as text. After the start-up update, the
        // stable channel reports itself current.
        assertEquals("yt-dlp is up to date (stable@2025.06.30 from yt-dlp/yt-dlp)", graph.ytdlp.update(false))
        // Recent (an hour): updateIfStale leaves it alone, so nightly is still new afterwards.
        graph.prefs.updateChannel = "nightly"
        graph.prefs.lastYtdlpUpdate = System.currentTimeMillis() - 3600_000
        // An update an hour old counts as fresh, so this call must not switch channels. The
        // update(true) call that follows is what reports the nightly build.
        graph.ytdlp.updateIfStale(graph.prefs)
        assertEquals("Updated yt-dlp to nightly@2025.07.02.233021 from yt-dlp/yt-dlp-nightly-builds", graph.ytdlp.update(true))
        // Two days old: back to stable, and the time is stamped.
        graph.prefs.updateChannel = "stable"
        // 2 × 86,400,000 ms is two days, which is past the staleness limit. updateIfStale
        // therefore runs and stamps lastYtdlpUpdate with the current time, which is checked below
        // to be within 60 s.
        graph.prefs.lastYtdlpUpdate = System.currentTimeMillis() - 2 * 86400_000
        graph.ytdlp.updateIfStale(graph.prefs)
        assertTrue(System.currentTimeMillis() - graph.prefs.lastYtdlpUpdate < 60_000)
        assertTrue(graph.ytdlp.update(false).startsWith("yt-dlp is up to date (stable@2025.06.30"))
    }

    @Test
    fun ytDlpDownloadsExtractsAudioAndEmbeds() {
        val progresso = mutableListOf<Float>()
        // Passes the URL, the format string "ba", an output template in the cache directory and
        // extra yt-dlp flags. The trailing lambda collects progress fractions, and the call
        // returns the final file path.
        val caminho = graph.ytdlp.download(
            "https://www.youtube.com/watch?v=Ya5wS2hEq7C", "ba", "${app.cacheDir}/%(title)s.%(ext)s",
            listOf("-x", "--audio-format", "mp3", "--audio-quality", "96K", "--embed-metadata", "--embed-thumbnail"),
        ) { progresso += it }
        // The %(title)s.%(ext)s template expands to the video's title with the mp3 extension
        // produced by -x and --audio-format.
        assertEquals(File(app.cacheDir, "Lanterns (Teaser).mp3").path, caminho)
        // An ID3 tag at the start of the file shows that metadata was written into the mp3.
        assertEquals("ID3", String(File(caminho).readBytes().copyOf(3)))
        // On success, progress ends at exactly 1f.
        assertEquals(1f, progresso.last())
        // An unavailable video makes download throw, and the exception message is yt-dlp's own
        // error line.
        val erro = runCatching { graph.ytdlp.download("https://www.youtube.com/watch?v=XXXXXXXXXXX", "ba", "x") }
        assertEquals("ERROR: [youtube] XXXXXXXXXXX: Video unavailable", erro.exceptionOrNull()?.message)
    }

    @Test
    fun ffmpegConvertsAWavToMp3WithProgressAndFailsWithItsMessage() {
        val wav = File(app.cacheDir, "clip.wav")
        val url = "${Servidores.base}/videoplayback?id=Ya5wS2hEq7C&itag=139"
        // Downloads an audio clip from the test server to use as ffmpeg's input.
        graph.http.newCall(Request.Builder().url(url).build()).execute().use { wav.writeBytes(it.body!!.bytes()) }
        val mp3 = File(app.cacheDir, "clip.mp3")
        val progresso = mutableListOf<Float>()
        graph.ffmpeg.run(listOf("-i", wav.path, "-c:a", "libmp3lame", "-b:a", "64k", mp3.path), 40_000) { progresso += it }
        assertEquals("ID3", String(mp3.readBytes().copyOf(3)))
        // Unlike the yt-dlp download, this progress only has to end above 0.95, not at exactly 1f.
        assertTrue(progresso.last() > 0.95f)
        // A missing input file makes run throw an IOException whose message carries ffmpeg's error
        // text, here the operating system's message for the absent file.
        val erro = runCatching { graph.ffmpeg.run(listOf("-i", File(app.cacheDir, "nada.wav").path, mp3.path)) }
        assertTrue(erro.exceptionOrNull() is IOException)
        assertTrue("No such file or directory" in erro.exceptionOrNull()!!.message!!)
    }
}
