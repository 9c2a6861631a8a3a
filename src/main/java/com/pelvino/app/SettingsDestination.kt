package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.SettingsScreen
import kotlin.jvm.functions.Function4

private class SettingsDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, i: Int) {
        // Pops this entry; the Boolean from popBackStack, false when nothing could be popped, is
        // discarded.
        val onBack: () -> Unit = back@{ nav.popBackStack() }
        SettingsScreen(vm, pad, onBack, composer, 0)
    }
}
