package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.YtPlaylistScreen
import kotlin.jvm.functions.Function4

private class YtPlaylistDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, i: Int) {
        val args = entry.arguments
        // Absent url, title and uploader become empty strings, never null.
        val url = args?.getString("url") ?: ""
        val title = args?.getString("title") ?: ""
        val uploader = args?.getString("uploader") ?: ""
        // Only the thumbnail maps blank to null, so an empty thumb argument means no thumbnail.
        val thumb = args?.getString("thumb")?.takeIf { it.isNotBlank() }
        // The last PlaylistRef field is always 0 from this route.
        val ref = PlaylistRef(url, title, uploader, thumb, 0L)
        val onBack: () -> Unit = back@{ nav.popBackStack() }
        YtPlaylistScreen(vm, ref, pad, onBack, composer, 0)
    }
}
