/*
 * Calls graph.youtube over real HTTP against the test server and checks search filters and paging,
 * suggestions, id extraction from links, video details, playlist paging, radio with its fallback,
 * and how HTTP 429 is reported. titles casts every item to Song, so it throws on a page holding
 * any other kind of result.
 */
package com.pelvino.app.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.PelvinoApp
import com.pelvino.app.Servidores
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException

/** YouTube as Graph joins it: NewPipe replacement -> NewPipeDownloader -> OkHttp -> the stand-in server. */
@RunWith(AndroidJUnit4::class)
class YouTubeTest {
    private val yt get() = PelvinoApp.graph.youtube

    private fun titles(p: ResultPage) = p.items.map { (it as ResultItem.Song).track.title }

    @Test
    fun searchFiltersAndPagesToTheLastPage() = runBlocking {
        // The first songs page holds 10 items and has a continuation.
        val first = yt.search("ventanias", SearchFilter.SONGS)
        assertEquals(10, first.items.size)
        assertNotNull(first.next)
        val last = yt.search("ventanias", SearchFilter.SONGS, first.next)
        // Passing first.next returns the last page: just these two ids, with no further
        // continuation.
        assertEquals(listOf("Ok5nW2aSd8Y", "Iz1tE6pVm3K"), last.items.map { (it as ResultItem.Song).track.id })
        assertNull(last.next)
        // Songs leave the podcast out; videos keep it.
        assertFalse(titles(first + last).any { "Conversa" in it })
        val videos = yt.search("ventanias estúdio", SearchFilter.VIDEOS)
        assertTrue(titles(videos).first().startsWith("Conversa Sonora"))
        val album = yt.search("maré alta", SearchFilter.ALBUMS).items.first() as ResultItem.Playlist
        assertEquals("Maré Alta", album.playlist.title)
        assertEquals(6L, album.playlist.count)
        val playlist = yt.search("estrada", SearchFilter.PLAYLISTS).items.single() as ResultItem.Playlist
        assertEquals("Noite na Estrada", playlist.playlist.title)
    }

    /**
     * Joins two pages' items and keeps the second page's continuation.
     */
    private operator fun ResultPage.plus(o: ResultPage) = ResultPage(items + o.items, o.next)

    @Test
    fun suggestionsAndVideoIds() = runBlocking {
        assertTrue("aurora vale" in yt.suggestions("auro"))
        // The id is taken from short and long links alike, with extra query parameters dropped.
        assertEquals("k3XbQ9fLm2A", yt.videoId("https://youtu.be/k3XbQ9fLm2A?si=x"))
        assertEquals("k3XbQ9fLm2A", yt.videoId("https://www.youtube.com/watch?v=k3XbQ9fLm2A&t=3"))
        assertNull(yt.videoId("https://example.com/video"))
    }

    @Test
    fun detailsGiveQualitiesAudioAndRelated() = runBlocking {
        val d = yt.details("Tz4pW8cRv1E")
        assertEquals("Glass Horizon", d.track.title)
        assertEquals(187L, d.track.durationSec)
        // Qualities come ordered from the tallest height down, and each has a positive size
        // estimate.
        assertEquals(listOf(240, 144), d.videoQualities.map { it.height })
        assertTrue(d.videoQualities.all { it.approxBytes > 0 })
        assertEquals(128, d.bestAudioKbps)
        // 44 + 187 × 16000 = 2,992,044 bytes; 16000 bytes per second is the 128 kbps checked
        // above.
        assertEquals(44L + 187 * 16000, d.bestAudioBytes)
        assertEquals("Aurora Vale", d.related.first().artist)
        assertFalse(d.related.any { it.id == "Tz4pW8cRv1E" })
    }

    @Test
    fun playlistContinuesToItsEnd() = runBlocking {
        val url = "https://www.youtube.com/playlist?list=PLc4Rx9TzQ2mWv7LpN1aKd8YbF3sHj6GeU"
        var page = yt.playlist(url)
        assertEquals("Noite na Estrada", page.ref.title)
        assertEquals(11L, page.ref.count)
        val ids = page.tracks.map { it.id }.toMutableList()
        while (page.next != null) {
            // Passes the first page's ref along, so later pages keep the playlist's title and
            // count.
            page = yt.playlist(url, page.next, page.ref)
            ids += page.tracks.map { it.id }
        }
        assertEquals(11, ids.size)
        // All 11 tracks arrive across the pages, in order, ending with the last one.
        assertEquals("Mk7uD1zTb6W", ids.last())
    }

    @Test
    fun radioTakesTheMixAndFallsBackToRelated() = runBlocking {
        val mix = yt.radio("Cq8dN3wZa7P")
        assertEquals("Os Ventanias", mix.first().artist)
        assertFalse(mix.any { it.id == "Cq8dN3wZa7P" })
        // The 61 s track passes; the 40 s teaser, the 25 min podcast and the react video never do.
        assertTrue(mix.all { YouTube.looksLikeMusic(it) })
        assertTrue(mix.any { it.id == "Wp1aK7xCt8S" })
        // The mix refused (429): the related videos stand in, filtered the same way.
        Servidores.limitar(1)
        val related = yt.radio("Fi9zV6pWc4H")
        assertTrue(related.isNotEmpty())
        assertFalse(related.any { it.id == "Gs1oB4tNu8J" || it.id == "Nb8xR3mKf1G" })
    }

    @Test(expected = ReCaptchaException::class)
    fun tooManyRequestsIsAReCaptcha() {
        Servidores.limitar(1)
        // runBlocking rethrows the coroutine's exception, so the expected ReCaptchaException
        // reaches JUnit.
        runBlocking { yt.search("aurora", SearchFilter.SONGS) }
    }
}
