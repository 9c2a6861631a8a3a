/*
 * Checks that choices made on the Settings screen land in Prefs and reach their readers: the
 * player, DownloadOptions.defaults and the theme colours in Cores. Each test starts with What's
 * new already closed and opens Settings through the Ajustes icon. tap scrolls the labelled node
 * into view and clicks it, and pick first scrolls the sideways pill row that holds the text.
 * fontScale reads the density the app's text was last laid out with.
 */
package com.pelvino.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.download.DownloadOptions
import com.pelvino.app.ui.theme.CorDestaque
import com.pelvino.app.ui.theme.Cores
import com.pelvino.app.ui.theme.FundoTema
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Settings, opened from Home: each choice on the screen is stored in Prefs and read by its user. */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    @Before
    fun openedWithWhatsNewClosed() = compose.closeWhatsNew()

    private val graph get() = PelvinoApp.graph

    private fun openSettings() {
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.waitForIdle()
    }

    private fun tap(text: String) {
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** A pill sits in a sideways row: that row is brought into view first. */
    private fun pick(text: String) {
        // Matches the scrollable node that has the text as a direct child and scrolls that row
        // into view before tap scrolls within it.
        compose.onNode(hasScrollAction() and hasAnyChild(hasText(text))).performScrollTo()
        tap(text)
    }

    /** The font scale the app's text was last laid out with. */
    private fun fontScale(text: String): Float {
        val layouts = mutableListOf<TextLayoutResult>()
        // action!! throws if the node exposes no GetTextLayoutResult; the action fills the list,
        // and the first entry is read.
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts[0].layoutInput.density.fontScale
    }

    @Test
    fun playbackChoicesReachThePlayer() {
        openSettings()
        // Offline mode starts off, so the true below comes from the tap.
        assertFalse(graph.player.offline)
        tap("Modo offline")
        pick("Economia")
        assertTrue(graph.prefs.offlineMode)
        assertTrue(graph.player.offline)
        assertEquals("economia", graph.prefs.streamQuality)
    }

    @Test
    fun downloadDefaultsFeedTheOptions() {
        openSettings()
        pick("OPUS")
        pick("192 kbps")
        pick("MKV")
        tap("Incorporar legendas")
        val opts = DownloadOptions.defaults(graph.prefs)
        assertEquals("opus", opts.audioFormat)
        assertEquals(192, opts.audioKbps)
        assertEquals("mkv", opts.videoContainer)
        assertTrue(opts.embedSubs)
    }

    @Test
    fun appearanceChangesTheThemeAtOnce() {
        // The default accent is violet before anything is picked.
        assertEquals(CorDestaque.VIOLETA.acento, Cores.acento)
        openSettings()
        assertEquals(1f, fontScale("Ajustes"))
        pick("Grande")
        pick("Preto")
        pick("Vidro")
        pick("Rosa")
        assertEquals("grande", graph.prefs.tamanhoTexto)
        assertEquals("vidro", graph.prefs.barraEstilo)
        assertEquals("ROSA", graph.prefs.temaCor)
        assertEquals(FundoTema.AMOLED.fundo, Cores.fundo)
        assertEquals(CorDestaque.ROSA.acento, Cores.acento)
        // The default scale of 1f becomes 1.12f after "Grande" is picked.
        assertEquals(1.12f, fontScale("Ajustes"))
    }

    @Test
    fun updateChoicesAreKeptWhenSettingsReopens() {
        openSettings()
        tap("Procurar atualizações")
        pick("Nightly")
        // One tap turned it off, so the default is on.
        assertFalse(graph.prefs.procurarAtualizacao)
        assertEquals("nightly", graph.prefs.updateChannel)
        compose.onNodeWithContentDescription("Voltar").performScrollTo().performClick()
        compose.waitForIdle()
        openSettings()
        // Finds the toggleable node inside the row that contains the label, which is the row's
        // switch.
        val switch = isToggleable() and hasAnyAncestor(hasText("Procurar atualizações"))
        compose.onNode(switch).performScrollTo().assertIsOff()
        // Left untouched, so it keeps its default of on.
        compose.onNode(isToggleable() and hasAnyAncestor(hasText("Baixar atualizações sozinho"))).assertIsOn()
    }
}
