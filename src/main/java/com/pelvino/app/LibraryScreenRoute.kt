/*
 * Binds the library navigation entry to LibraryScreen. It turns each user action into a route on
 * the shared nav controller.
 */
package com.pelvino.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.data.YtmCard
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.LibraryScreen

class LibraryScreenRoute(private val vm: MainViewModel, private val pad: PaddingValues, private val nav: NavHostController) {
    /**
     * Each lambda is remembered against nav so it keeps its identity across recompositions. The
     * last lambda pushes two routes in order: for id 7, "list/playlist?id=7" and then
     * "addsongs/7". Leaving the add-songs screen therefore lands on that playlist rather than back
     * on the library.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) = LibraryScreen(
        vm, pad,
        remember(nav) { { kind: String -> nav.navigate("list/$kind") } },
        remember(nav) { { id: Long -> nav.navigate("list/playlist?id=$id") } },
        remember(nav) { { card: YtmCard -> nav.openYtmCard(card) } },
        remember(nav) {
            { id: Long -> nav.navigate("list/playlist?id=$id"); nav.navigate("addsongs/$id") }
        },
    )
}
