/*
 * Starts MainActivity under Robolectric and checks that a time-of-day greeting and the four
 * bottom-bar tabs exist.
 */
package com.pelvino.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** The app starts as Android starts it: PelvinoApp, then MainActivity with the Home screen and the bottom bar. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * ServiceHost is the outer rule, so the playback service's binder is registered before the
     * activity launches and binds.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ServiceHost()).around(compose)

    @Test
    fun homeShowsGreetingAndTheFourTabs() {
        // Which greeting shows depends on the clock, so the matcher accepts any of the three.
        val greeting = hasText("Bom dia", substring = true) or hasText("Boa tarde", substring = true) or
            hasText("Boa noite", substring = true)
        compose.onAllNodes(greeting)[0].assertExists()
        for (tab in listOf("Início", "Buscar", "Biblioteca", "Downloads")) {
            compose.onAllNodesWithText(tab)[0].assertExists()
        }
    }
}
