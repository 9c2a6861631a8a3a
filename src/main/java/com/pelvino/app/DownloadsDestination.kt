package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.DownloadsScreen
import kotlin.jvm.functions.Function4

private class DownloadsDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Shows the downloads screen; scope, back stack entry and i are not used.
     */
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, i: Int) {
        DownloadsScreen(vm, pad, composer, 0)
    }
}
