/*
 * Drives the app's self-update through MainActivity against the test server's feed, which
 * publishes the newest version again after each test. opened waits until the check made on opening
 * reaches Pronta, then closes What's new. shows and started poll while idling the main looper,
 * where broadcasts and coroutine results arrive. The tests cover the download and its hash, the
 * unknown-sources permission and the installer confirmation, failures shown in the banner, the
 * up-to-date answer in Settings, and What's new being recorded once.
 */
package com.pelvino.app

import android.content.Intent
import android.content.pm.PackageInstaller
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.pelvino.app.data.AppUpdate
import com.pelvino.app.data.ResultadoInstalacao
import com.pelvino.phone.Instalador
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

/** The app's own update (feed, download with its SHA-256, PackageInstaller session, confirmation) and What's new. */
@RunWith(AndroidJUnit4::class)
class AppUpdateTest {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    private val update get() = PelvinoApp.graph.update
    private val app get() = compose.activity.application

    @After
    fun publishTheNewestAgain() {
        Servidores.app(null)
    }

    private fun shows(text: String) = compose.untilMainIdle { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) = compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Each nextStartedActivity call removes one intent from Robolectric's list until it returns
     * null; any stops at the first match, so later intents stay queued.
     */
    private fun started(action: String) = compose.untilMainIdle { generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == action } }

    /** The app opened: the check on opening has found the feed's 1.1 and downloaded it; What's new is closed. */
    private fun opened(): AppUpdate.Estado.Pronta {
        compose.untilMainIdle { update.estado.value is AppUpdate.Estado.Pronta }
        compose.closeWhatsNew()
        return update.estado.value as AppUpdate.Estado.Pronta
    }

    @Test
    fun aNewerVersionIsDownloadedOnOpeningAndInstallingAsksForConfirmation() {
        val pronta = opened()
        assertEquals(2, pronta.v.codigo)
        // Lowercase hex, two digits per byte, so the comparison needs the feed's sha256 in
        // lowercase too.
        val hash = MessageDigest.getInstance("SHA-256").digest(pronta.arquivo.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(pronta.v.sha256, hash)
        shows("Versão 1.1 pronta")
        // Installing from this source is not allowed yet: the app opens that setting.
        tap("Instalar")
        started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        // Allowed there, back in the app: the session is committed and the installer's confirmation opens.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Moving down to STARTED and back to RESUMED plays the return from the system settings
        // screen.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        started(Instalador.CONFIRMAR)
        // Exactly one installer session belongs to this app after the commit.
        assertEquals(1, app.packageManager.packageInstaller.mySessions.size)
    }

    @Test
    fun aWrongHashAndAnInstallerFailureReachTheBanner() {
        opened()
        // The feed now offers code 2 with a hash that won't match the file.
        Servidores.app(2, hashErrado = true)
        val disponivel = runBlocking { update.verificar() } as AppUpdate.Estado.Disponivel
        shows("Atualização 1.1 disponível")
        // baixar reports Falhou carrying the same version it was asked for.
        val falhou = runBlocking { update.baixar(disponivel.v) } as AppUpdate.Estado.Falhou
        assertEquals(disponivel.v, falhou.v)
        shows("não confere")
        // The installer's answer to a committed session, as Android sends it.
        app.sendBroadcast(
            Intent(app, ResultadoInstalacao::class.java)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_UPDATE_INCOMPATIBLE"),
        )
        // The banner shows the broadcast's EXTRA_STATUS_MESSAGE text.
        shows("O Android não instalou: INSTALL_FAILED_UPDATE_INCOMPATIBLE")
        compose.onNodeWithText("Tentar").assertExists()
    }

    @Test
    fun theCurrentVersionIsUpToDateInSettings() {
        opened()
        // Code 1 is the installed version (the feed's code 2 was newer), so the check finds
        // nothing newer.
        Servidores.app(1)
        compose.onNodeWithContentDescription("Ajustes").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Procurar atualização do app").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        shows("já está atualizado")
        assertEquals(AppUpdate.Estado.EmDia, update.estado.value)
    }

    @Test
    fun whatIsNewShowsOnceAndIsRecordedWhenClosed() {
        shows("1.0 · 17/12/2026")
        compose.closeWhatsNew()
        // Closing stores code 1 as the last What's new seen.
        assertEquals(1, PelvinoApp.graph.prefs.novidadesVistas)
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Novidades").fetchSemanticsNodes().isEmpty())
        // After recreation the dialog must not come back, since the stored value now matches.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        assertFalse(compose.onAllNodesWithText("Entendi").fetchSemanticsNodes().isNotEmpty())
    }
}
