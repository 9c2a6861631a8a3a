/*
 * Drives MainActivity through its Compose UI with ServiceHost serving the content. Each test opens
 * the search field with search(), usually submits with the keyboard action, then waits for text
 * that only the server's responses can produce. Paging is checked by scrolling the one vertical
 * scroll container until a row from a later page turns up, and the @Before step closes the
 * what's-new dialog so that clicks reach the screen below it.
 */
package com.pelvino.app.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.MainActivity
import com.pelvino.app.PelvinoApp
import com.pelvino.app.ServiceHost
import com.pelvino.app.closeWhatsNew
import com.pelvino.app.waitFor
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Search, the YouTube playlist page, genre covers and lyrics, driven on the screen with the stand-in server. */
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule starts first and finishes last, so ServiceHost is up before the activity
     * launches and stays up until it is torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    @Before
    fun openedWithWhatsNewClosed() = compose.closeWhatsNew()

    /**
     * Matches any node with a vertical scroll range; onNode(vertical) fails if the screen holds
     * more or fewer than one.
     */
    private val vertical = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /** Waits until the list holds [text] (a page loaded behind the last row seen) and shows it. */
    private fun scrollUntil(text: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while no row matches; runCatching turns that into false, so
        // waitUntil keeps retrying until the 15 s run out and then fails.
        runCatching { compose.onNode(vertical).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun search(text: String) {
        // More than one node can carry this text; the last one is clicked.
        compose.onAllNodesWithText("Buscar").onLast().performClick()
        // Replacing the text, rather than typing it, discards whatever the field already held.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
    }

    @Test
    fun suggestsSearchesFiltersAndLoadsMore() {
        search("ventanias")
        // A suggestion must show up before the query is submitted.
        compose.waitFor("os ventanias")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitFor("Coração de Vidro")
        // Reaching the end of the first page loads the second.
        compose.onNode(vertical).performScrollToNode(hasText("Cais do Porto"))
        // This row only exists on the second page, so reaching it shows the page was loaded.
        scrollUntil("Barco de Vela")
        // Switching to the albums filter runs the search again; "Maré Alta" appears only in the
        // filtered results.
        compose.onAllNodesWithText("Álbuns").onFirst().performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Maré Alta").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun aFirstPageThatLeavesTheEndInViewLoadsTheNext() {
        search("ventanias")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitFor("Cais do Porto")
        // No scroll: the 10 results of the first page fit, and the 11th arrives by itself.
        compose.waitFor("Noite de São João")
    }

    @Test
    fun aPastedVideoLinkOpensTheDownloadSheet() {
        search("https://youtu.be/Tz4pW8cRv1E")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The link resolves to the video itself, not to a list of search results.
        compose.waitFor("Glass Horizon")
        compose.waitFor("Baixar")
    }

    @Test
    fun aPastedPlaylistLinkOpensThePlaylistPageThatPages() {
        search("https://www.youtube.com/playlist?list=PLc4Rx9TzQ2mWv7LpN1aKd8YbF3sHj6GeU")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitFor("Noite na Estrada")
        compose.onNode(vertical).performScrollToNode(hasText("Glass Horizon"))
        scrollUntil("Areia Branca")
    }

    @Test
    fun genreTilesGetCoversFromASearch() {
        // Bringing the genre tile into view starts the cover lookup; the URL found is kept in
        // SharedPreferences under the genre's lowercase key.
        compose.onNode(vertical).performScrollToNode(hasText("MPB"))
        val capas = compose.activity.getSharedPreferences("capas_generos", Context.MODE_PRIVATE)
        compose.waitUntil(15_000) { capas.getString("mpb", null) != null }
        assertTrue("/i.ytimg.com/vi/" in capas.getString("mpb", null)!!)
    }

    @Test
    fun lyricsSheetShowsTheSyncedLines() {
        // The track stays current once it ends: no radio after it.
        PelvinoApp.graph.prefs.autoRadio = false
        search("glass horizon")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitFor("Glass Horizon")
        compose.onAllNodesWithText("Glass Horizon").onFirst().performClick()
        // The mini player shows it; opening it gives the full player.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Glass Horizon").fetchSemanticsNodes().size > 1 }
        compose.onAllNodesWithText("Glass Horizon").onLast().performClick()
        compose.onAllNodesWithText("Letra").onFirst().performClick()
        compose.waitFor("Walking on a glass horizon")
    }
}
