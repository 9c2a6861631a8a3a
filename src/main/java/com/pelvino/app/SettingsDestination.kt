/*
 * Shows SettingsScreen with the shared view model and padding, giving it a back action that pops
 * the navigation stack.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.SettingsScreen

internal class SettingsDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) {
    @Composable
    fun invoke(entry: NavBackStackEntry) {
        // The declared () -> Unit type discards the Boolean that popBackStack returns.
        val onBack: () -> Unit = { nav.popBackStack() }
        SettingsScreen(vm, pad, onBack)
    }
}
