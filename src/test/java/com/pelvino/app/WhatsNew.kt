package com.pelvino.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction

/** The app opens with What's new over everything (a fresh install hasn't seen 1.0's): closed first, as a person would. */
fun AndroidComposeTestRule<*, *>.closeWhatsNew() {
    onNodeWithText("Entendi").performSemanticsAction(SemanticsActions.OnClick)
}
