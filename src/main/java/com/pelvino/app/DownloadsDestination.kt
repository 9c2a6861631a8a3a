/*
 * Renders the downloads route: the view model and padding captured at construction go straight to
 * DownloadsScreen each time invoke runs, and, unlike the other destinations, no navigation
 * controller is held.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.DownloadsScreen

internal class DownloadsDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
) {
    /**
     * Shows the downloads screen; the back stack entry is not used.
     */
    @Composable
    fun invoke(entry: NavBackStackEntry) {
        DownloadsScreen(vm, pad)
    }
}
