/*
 * Binds the search navigation entry to SearchScreen. Choosing a playlist navigates to the route
 * that playlistRoute builds for it.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.data.PlaylistRef
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.SearchScreen

class SearchScreenRoute(private val vm: MainViewModel, private val pad: PaddingValues, private val nav: NavHostController) {
    /**
     * Unlike the other routes, the "q" argument is passed through as a nullable string with no
     * fallback. The playlist lambda is remembered per nav controller so recompositions reuse it.
     */
    @Composable
    fun AnimatedContentScope.invoke(e: NavBackStackEntry) = SearchScreen(vm, e.arguments?.getString("q"), pad, remember(nav) { { p: PlaylistRef -> nav.navigate(playlistRoute(p)) } })
}
