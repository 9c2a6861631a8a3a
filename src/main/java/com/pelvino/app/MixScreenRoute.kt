/*
 * Binds the mix navigation entry to MixScreen. It passes the view model, the padding, the entry's
 * "key" argument and a back callback.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.MixScreen

class MixScreenRoute(private val vm: MainViewModel, private val pad: PaddingValues, private val nav: NavHostController) {
    /**
     * A missing bundle or key becomes an empty string. The back lambda is remembered per nav
     * controller and returns Unit instead of popBackStack's Boolean.
     */
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) = MixScreen(vm, e.arguments?.getString("key") ?: "", pad, remember(nav) { { nav.popBackStack(); Unit } })
}
