package com.pelvino.app.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.PelvinoApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Lyrics.find against the stand-in LRCLIB: /api/get first, /api/search as the fallback. */
@RunWith(AndroidJUnit4::class)
class LyricsTest {
    private val lyrics get() = PelvinoApp.graph.lyrics

    private fun track(id: String, title: String, artist: String, sec: Long) =
        Track(id, "https://www.youtube.com/watch?v=$id", title, artist, sec, null)

    @Test
    fun syncedLinesFromAVideoTitle() = runBlocking {
        // "Artist - Title (Official Video)" is read as artist and title.
        val lines = lyrics.find(track("k3XbQ9fLm2A", "Aurora Vale - Neon Rain (Official Video)", "Aurora Vale VEVO", 214))
        assertEquals(LyricLine(12_400, "Neon rain on the window"), lines.first())
        assertEquals(8, lines.size)
    }

    @Test
    fun plainLyricsHaveNoTimes() = runBlocking {
        val lines = lyrics.find(track("Ry5tG2kHs4U", "Os Ventanias - Maré Alta (Official Video)", "Os Ventanias", 245))
        assertEquals("Quando a maré subir", lines.first().text)
        assertTrue(lines.all { it.timeMs == -1L })
    }

    @Test
    fun searchFallsBackWhenTheDurationDiffers() = runBlocking {
        // /api/get wants the duration within 2 s; the search finds the track anyway.
        val lines = lyrics.find(track("Tz4pW8cRv1E", "Glass Horizon", "Aurora Vale", 200))
        assertEquals(LyricLine(8_000, "Walking on a glass horizon"), lines.first())
    }

    @Test
    fun theSearchPrefersSyncedLyricsOverACloserPlainOnlyEntry() = runBlocking {
        // "Os Ventanias (Ao Vivo)" finds both of the band's songs with lyrics: Maré Alta (245 s, no
        // synced lyrics, a JSON null) and Coração de Vidro (198 s, synced).
        val lines = lyrics.find(track("Av1vO2sVt3X", "Os Ventanias (Ao Vivo)", "Os Ventanias", 240))
        assertEquals(LyricLine(10_000, "Meu coração de vidro"), lines.first())
    }

    @Test
    fun nothingFoundIsEmpty() = runBlocking {
        assertTrue(lyrics.find(track("Hn2sY7uJq5K", "Midnight Static", "Aurora Vale", 263)).isEmpty())
    }
}
