/*
 * Rebuilds a PlaylistRef from the route's url, title, uploader and thumb arguments and shows
 * YtPlaylistScreen for it, with back popping the navigation stack.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.YtPlaylistScreen

internal class YtPlaylistDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) {
    @Composable
    fun invoke(entry: NavBackStackEntry) {
        val args = entry.arguments
        val url = args?.getString("url") ?: ""
        val title = args?.getString("title") ?: ""
        val uploader = args?.getString("uploader") ?: ""
        // A missing or blank thumb becomes null, whereas a missing url, title or uploader becomes
        // an empty string, so with no arguments the ref holds three empty strings.
        val thumb = args?.getString("thumb")?.takeIf { it.isNotBlank() }
        val ref = PlaylistRef(url, title, uploader, thumb, 0L)
        val onBack: () -> Unit = { nav.popBackStack() }
        YtPlaylistScreen(vm, ref, pad, onBack)
    }
}
