/*
 * Calls the YtMusic client from the app graph directly, with no account signed in, and checks what
 * it parses from the server's responses: home shelves, album pages and the radio queue. Each test
 * runs its suspend calls inside runBlocking and asserts on fixed ids, titles and artists that the
 * server returns.
 */
package com.pelvino.app.ytm

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.PelvinoApp
import com.pelvino.app.data.YtmItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** YtMusic signed out, against the stand-in's InnerTube: home shelves, an album paged by continuation, the radio queue. */
@RunWith(AndroidJUnit4::class)
class YtMusicTest {
    private val ytm get() = PelvinoApp.graph.ytMusic

    @Test
    fun signedOutTheHomeFeedLoads() = runBlocking {
        // Precondition: no account, so every call below goes through the signed-out path.
        assertNull(ytm.account.value)
        val home = ytm.home()
        assertEquals(listOf("Seleção rápida", "Álbuns em alta", "Playlists em destaque", "Artistas"), home.map { it.title })
        assertTrue(home[0].items.size >= 8 && home[0].items.all { it is YtmItem.Song })
        val song = (home[0].items[1] as YtmItem.Song).track
        // The duration is turned into a string so that all four fields fit in one list comparison.
        assertEquals(listOf("Tz4pW8cRv1E", "Glass Horizon", "Aurora Vale", "187"), listOf(song.id, song.title, song.artist, "${song.durationSec}"))
        // An artist is a channel: a UC browseId and no playlist.
        val artist = (home[3].items[0] as YtmItem.Card).card
        assertTrue(artist.browseId!!.startsWith("UC") && artist.playlistId == null)
        // Signed out, the library is an empty list rather than an error.
        assertTrue(ytm.libraryPlaylists().isEmpty())
    }

    @Test
    fun anAlbumPagesByContinuation() = runBlocking {
        // The cast throws if any item on the albums shelf is not a card.
        val card = ytm.home().first { it.title == "Álbuns em alta" }.items.map { (it as YtmItem.Card).card }.first { it.title == "Maré Alta" }
        assertTrue(card.playlistId!!.startsWith("OLAK5uy_"))
        val first = ytm.browse(card.browseId!!)!!
        assertEquals("Maré Alta", first.title)
        assertTrue("Os Ventanias" in first.subtitle)
        assertEquals(4, first.tracks.size)
        // Album rows have no artwork of their own: the album's stands for them.
        assertEquals(first.thumb, first.tracks[0].thumb)
        // Passing the first page's continuation gets the last two tracks; a null continuation
        // marks the end of the album.
        val next = ytm.browse(card.browseId!!, first.continuation)!!
        assertEquals(listOf("Ao3nE5rQy0L", "Mk7uD1zTb6W"), next.tracks.map { it.id })
        assertNull(next.continuation)
    }

    @Test
    fun theRadioQueueStartsAtTheTrackThenItsArtist() = runBlocking {
        // The mix id is "RDAMVM" followed by the video id, and the same video id is passed as the
        // starting track.
        val radio = ytm.queue("RDAMVMTz4pW8cRv1E", "Tz4pW8cRv1E")
        assertEquals("Tz4pW8cRv1E", radio.first().id)
        assertEquals(listOf("Aurora Vale", "Aurora Vale", "Aurora Vale", "Aurora Vale", "Os Ventanias"), radio.take(5).map { it.artist })
        assertEquals(187L, radio.first().durationSec)
        assertTrue(radio.size >= 5 && radio.all { it.thumb != null })
    }
}
