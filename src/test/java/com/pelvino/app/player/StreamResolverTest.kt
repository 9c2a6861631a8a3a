package com.pelvino.app.player

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.PelvinoApp
import com.pelvino.app.Servidores
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** StreamResolver on the NewPipe path, against the stand-in's watch pages and media. */
@RunWith(AndroidJUnit4::class)
class StreamResolverTest {
    private val graph get() = PelvinoApp.graph

    @After
    fun validadeNormal() {
        Servidores.validade(6 * 3600)
    }

    @Test
    fun resolvesAudioAndVideoHeightsAndCachesThem() {
        val audio = graph.resolver.resolve(Uri.parse("yt://Tz4pW8cRv1E"))
        assertTrue("itag=140" in audio.url)
        assertEquals(44L + 187 * 16000, audio.contentLength)
        assertTrue(audio.webClient)
        assertFalse(audio.viaYtDlp)
        assertSame(audio, graph.resolver.resolve(Uri.parse("yt://Tz4pW8cRv1E")))
        // The link really serves that many bytes.
        graph.http.newCall(Request.Builder().url(audio.url).head().build()).execute().use {
            assertEquals(audio.contentLength, it.header("Content-Length")!!.toLong())
        }
        // The best video up to the height asked: 240 is too tall for 200.
        assertTrue("itag=160" in graph.resolver.resolve(Uri.parse("yt://Tz4pW8cRv1E?v=200")).url)
        assertTrue("itag=133" in graph.resolver.resolve(Uri.parse("yt://Tz4pW8cRv1E?v=720")).url)
        // Economy takes the lowest audio of at least 48 kbps.
        graph.prefs.streamQuality = "economia"
        assertTrue("itag=139" in graph.resolver.resolve(Uri.parse("yt://Hn2sY7uJq5K")).url)
    }

    @Test
    fun anExpiringLinkIsResolvedAgain() {
        // Links that die in five minutes count as expired (ten minutes' margin).
        Servidores.validade(300)
        val first = graph.resolver.resolve(Uri.parse("yt://Bv6rL1oXe9M"))
        assertTrue(first.expiresAt < System.currentTimeMillis())
        assertNotSame(first, graph.resolver.resolve(Uri.parse("yt://Bv6rL1oXe9M")))
    }
}
