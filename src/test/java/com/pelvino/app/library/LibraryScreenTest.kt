/*
 * Drives MainActivity's library screen through Compose semantics: creating a playlist, adding
 * three songs from a search, moving one up, renaming, playing, disliking the playing track and
 * deleting the playlist. Each screen action is checked against the repository
 * (PelvinoApp.graph.library) or MainViewModel's playerState. untilMainIdle polls until the
 * database or player catches up. ServiceHost is the outer rule, so it wraps the activity rule for
 * the whole test.
 */
package com.pelvino.app.library

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.MainActivity
import com.pelvino.app.PelvinoApp
import com.pelvino.app.ServiceHost
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.untilMainIdle
import com.pelvino.app.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Library -> new playlist -> Add songs -> reorder, rename, play, dislike the playing track, delete: on the screen. */
@RunWith(AndroidJUnit4::class)
class LibraryScreenTest {
    /**
     * Not a rule by itself. It runs inside the RuleChain below, so ServiceHost is set up before
     * the activity starts and torn down after it ends.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    private val library get() = PelvinoApp.graph.library

    /** Robolectric's small screen leaves some buttons under the bottom bar: their own click, not a touch there. */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Reads the titles of the only playlist in their stored order. single() fails if there are
     * zero or several playlists, so this relies on the test having made exactly one.
     */
    private fun order() = runBlocking {
        library.playlistTracks(library.playlists.first().single().id).first().map { it.title }
    }

    @Test
    fun aPlaylistMadeInTheLibraryGetsSongsIsReorderedRenamedPlayedAndDeleted() {
        // With autoRadio off, the queue holds only the playlist's tracks, so the skip after the
        // dislike lands on the playlist's next track.
        PelvinoApp.graph.prefs.autoRadio = false
        // Uses the same ViewModelProvider owner as the screen, so this is the instance the screen
        // shares.
        val vm = ViewModelProvider(compose.activity)[MainViewModel::class.java]
        // onFirst picks the first of possibly several nodes carrying that text.
        compose.onAllNodesWithText("Biblioteca").onFirst().tap()
        compose.onNodeWithText("+ Criar").tap()
        // The dialog's text field takes the new playlist's name.
        compose.onNode(hasSetTextAction()).performTextReplacement("Viagem")
        compose.onNodeWithText("Salvar").tap()
        // The playlist opens with Add songs over it.
        compose.waitFor("Adicionar músicas")
        // Searches in Add songs. The IME action submits the query, and Paper Satellites appearing
        // shows that the results arrived.
        compose.onNode(hasSetTextAction()).performTextReplacement("aurora")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitFor("Paper Satellites")
        for (s in listOf("Glass Horizon", "Midnight Static", "Paper Satellites")) compose.onNodeWithText(s).tap()
        // The button's label counts the selected songs, here three.
        compose.onNodeWithText("Adicionar 3 músicas").tap()
        compose.waitFor("3 faixas")
        // The last row moves one up.
        compose.onAllNodesWithContentDescription("Subir")[1].tap()
        compose.untilMainIdle { order() == listOf("Glass Horizon", "Paper Satellites", "Midnight Static") }
        compose.onNodeWithContentDescription("Renomear").tap()
        // Matching on the current text picks the field holding Viagem rather than any other
        // editable field.
        compose.onNode(hasSetTextAction() and hasText("Viagem")).performTextReplacement("Estrada")
        compose.onNodeWithText("Salvar").tap()
        compose.waitFor("Estrada")
        compose.onNodeWithText("Tocar").tap()
        // Tocar starts the playlist from its first track, Glass Horizon.
        compose.untilMainIdle { vm.playerState.value.current?.title == "Glass Horizon" }
        // "Não curti" on the playing track skips it.
        compose.runOnUiThread { vm.toggleDislike(vm.playerState.value.current!!) }
        compose.untilMainIdle { vm.playerState.value.current?.title == "Paper Satellites" }
        compose.onNodeWithContentDescription("Apagar playlist").tap()
        // Waits for the repository to be empty, then for the screen to show the empty-library
        // heading, then checks that no node still carries the old name.
        compose.untilMainIdle { runBlocking { library.playlists.first() }.isEmpty() }
        compose.waitFor("Suas playlists")
        assertTrue(compose.onAllNodesWithText("Estrada").fetchSemanticsNodes().isEmpty())
    }
}
