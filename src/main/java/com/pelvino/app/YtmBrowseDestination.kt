/*
 * Reads browse, playlist, title and thumb from the route arguments and passes them with the view
 * model and padding to YtmBrowseScreen, plus a back action that pops the stack.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.YtmBrowseScreen

internal class YtmBrowseDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) {
    @Composable
    fun invoke(entry: NavBackStackEntry) {
        val args = entry.arguments
        // Blank or missing browse and playlist both become null, so the screen may receive
        // neither; only title keeps an empty-string default.
        val browse = args?.getString("browse")?.takeIf { it.isNotBlank() }
        val playlist = args?.getString("playlist")?.takeIf { it.isNotBlank() }
        val title = args?.getString("title") ?: ""
        val thumb = args?.getString("thumb")?.takeIf { it.isNotBlank() }
        val onBack: () -> Unit = { nav.popBackStack() }
        YtmBrowseScreen(vm, browse, playlist, title, thumb, pad, onBack)
    }
}
