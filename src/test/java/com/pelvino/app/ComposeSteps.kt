package com.pelvino.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import org.robolectric.Shadows.shadowOf

/** The app opens with What's new over everything (a fresh install hasn't seen 1.0's): closed first, as a person would. */
fun AndroidComposeTestRule<*, *>.closeWhatsNew() {
    onNodeWithText("Entendi").performSemanticsAction(SemanticsActions.OnClick)
}

/** Waits (15 s at most) until some node shows [text]. */
fun AndroidComposeTestRule<*, *>.waitFor(text: String) = waitUntil(15_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/** Waits (15 s at most) for [cond], running the main looper, where the media controller's events and broadcasts come. */
fun AndroidComposeTestRule<*, *>.untilMainIdle(cond: () -> Boolean) = waitUntil(15_000) {
    shadowOf(Looper.getMainLooper()).idle()
    cond()
}
