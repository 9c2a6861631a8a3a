/*
 * Turns the home route into a HomeScreen call, building one navigation lambda per outgoing route
 * (search, settings, list kinds, playlists, mixes, cards) over the shared NavHostController.
 */
package com.pelvino.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pelvino.app.data.YtmCard
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.screens.HomeScreen

internal class HomeDestination(
    private val vm: MainViewModel,
    private val pad: PaddingValues,
    private val nav: NavHostController,
) {
    @Composable
    fun invoke(entry: NavBackStackEntry) {
        // A null query opens plain search and reuses a matching top entry through launchSingleTop;
        // a query such as "a b" becomes "search?q=a%20b" and pushes a new entry each time.
        val onSearch: (String?) -> Unit = { query ->
            nav.navigate(if (query == null) "search" else "search?q=" + Uri.encode(query)) {
                launchSingleTop = query == null
            }
        }
        val onSettings = { nav.navigate("settings") }
        val onKind = { kind: String -> nav.navigate("list/$kind") }
        val onPlaylist = { id: Long -> nav.navigate("list/playlist?id=$id") }
        val onMix = { key: String -> nav.navigate("mix/$key") }
        val onCard = { card: YtmCard -> nav.openYtmCard(card) }
        HomeScreen(vm, pad, onSearch, onSettings, onKind, onPlaylist, onMix, onCard)
    }
}
