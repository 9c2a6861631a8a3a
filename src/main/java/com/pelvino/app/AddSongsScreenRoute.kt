/*
 * Binds the add-songs navigation entry to AddSongsScreen. It hands over the shared view model, the
 * padding, the playlist id read from the entry and a callback that pops the back stack.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.AddSongsScreen

class AddSongsScreenRoute(private val vm: MainViewModel, private val pad: PaddingValues, private val nav: NavHostController) {
    /**
     * A missing arguments bundle falls back to id 0L. The back lambda is remembered per nav
     * controller, so it keeps its identity across recompositions. Its trailing Unit discards
     * popBackStack's Boolean.
     */
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) = AddSongsScreen(vm, e.arguments?.getLong("id") ?: 0L, pad, remember(nav) { { nav.popBackStack(); Unit } })
}
