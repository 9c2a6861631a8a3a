/*
 * Reads the list kind and id from the back stack entry and shows LocalListScreen, wiring add-songs
 * to an "addsongs/<id>" route and back to popping the stack.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.LocalListScreen

internal class LocalListDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) {
    @Composable
    fun invoke(entry: NavBackStackEntry) {
        val kind = entry.arguments?.getString("kind") ?: "favorites"
        // Bundle.getLong yields 0 for a missing key, so the 0L fallback only covers a null bundle;
        // both cases reach the screen as id 0.
        val id = entry.arguments?.getLong("id") ?: 0L
        val onAddSongs = { listId: Long -> nav.navigate("addsongs/$listId") }
        val onBack: () -> Unit = { nav.popBackStack() }
        LocalListScreen(vm, kind, id, pad, onAddSongs, onBack)
    }
}
