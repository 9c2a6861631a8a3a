package com.pelvino.app.ytm

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.MainActivity
import com.pelvino.app.PelvinoApp
import com.pelvino.app.ServiceHost
import com.pelvino.app.closeWhatsNew
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.waitFor
import com.pelvino.phone.paginaDeLogin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Sign in from the Home card (the web page's part as the phone plays it), shelves, an album, a like, the library, sign out. */
@RunWith(AndroidJUnit4::class)
class YtmAccountTest {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    @Before
    fun openedWithWhatsNewClosed() = compose.closeWhatsNew()

    private val ytm get() = PelvinoApp.graph.ytMusic
    private val vertical = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    private val horizontal = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)

    private fun gone(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Waits in real time too: playback loads its media over HTTP while the test clock runs ahead. */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition still false after 20 s" }
            Thread.sleep(100)
            compose.waitForIdle()
        }
    }

    @Test
    fun signInShelvesAlbumLikeLibraryAndSignOut() {
        PelvinoApp.graph.prefs.autoRadio = false
        val vm = ViewModelProvider(compose.activity)[MainViewModel::class.java]
        compose.waitFor("Seleção rápida")
        compose.onNodeWithText("Conectar o YouTube Music").performClick()
        paginaDeLogin(shadowOf(compose.activity.application).nextStartedActivity)
        assertEquals("@pelvinofas", ytm.account.value?.handle)
        // The account's shelves come in (below the update banner: down to the one after the first) and the card goes.
        compose.waitUntil(15_000) { runCatching { compose.onAllNodes(vertical)[0].performScrollToNode(hasText("Mixes pra você")) }.isSuccess }
        gone("Conectar o YouTube Music")
        // The account's first shelf, scrolled sideways to the album.
        compose.onAllNodes(horizontal)[0].performScrollToNode(hasText("Maré Alta"))
        // Its own click: the update banner coming in may move the card under the bottom bar.
        compose.onAllNodesWithText("Maré Alta").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitFor("Coração de Vidro")
        // The rest of the album comes by continuation.
        compose.waitUntil(15_000) { runCatching { compose.onNode(vertical).performScrollToNode(hasText("Areia Branca")) }.isSuccess }
        compose.onNode(vertical).performScrollToNode(hasText("Tocar"))
        compose.onNodeWithText("Tocar").performClick()
        until { vm.playerState.value.current?.artist == "Os Ventanias" }
        // A favourite is a like on YouTube Music: the account's liked songs hold it.
        val t = vm.playerState.value.current!!
        compose.runOnUiThread { vm.toggleFavorite(t) }
        until { runBlocking { ytm.browse("VLLM")?.tracks?.map { it.id } } == listOf(t.id) }
        compose.onAllNodesWithText("Biblioteca").onFirst().performClick()
        compose.waitFor("Noite na Estrada")
        compose.onAllNodesWithText("Início").onFirst().performClick()
        compose.onAllNodes(vertical)[0].performScrollToIndex(0) // Home kept its place, down by the shelves
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Sair").performScrollTo().performClick()
        compose.waitUntil(5_000) { ytm.account.value == null }
        compose.waitFor("Conectar o YouTube Music")
        assertTrue(vm.ytmHome.value.isEmpty())
        // Back on Home, the shelves come back as the signed-out feed.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        until { vm.ytmHome.value.firstOrNull()?.title == "Seleção rápida" }
    }
}
