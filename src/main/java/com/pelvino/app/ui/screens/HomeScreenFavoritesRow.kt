/*
 * Renders a horizontally scrolling row of home-screen cards as one item of an enclosing lazy list:
 * a new-playlist card, then an optional favorites card, then one card per playlist. The state
 * holders are read inside the row's content lambda, and taps are passed on through the openList
 * and openPlaylist callbacks.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.pelvino.app.data.Track
import com.pelvino.app.data.db.PlaylistWithCount

internal class HomeScreenFavoritesRow(
    private val favorites: State<List<Track>>,
    private val openList: (String) -> Unit,
    private val playlists: State<List<PlaylistWithCount>>,
    private val openPlaylist: (Long) -> Unit,
    private val creating: MutableState<Boolean>,
) : LazyContent {
  @Composable
  override fun invoke(lazyItemScope: LazyItemScope) {
    val contentPadding = PaddingValues(horizontal = 16.dp)
    val horizontalArrangement = Arrangement.spacedBy(12.dp)

    // The new-playlist item always comes first. The favorites item appears only when favorites is
    // non-empty, so the row can show just the new-playlist card and playlists.
    LazyRow(
        contentPadding = contentPadding,
        horizontalArrangement = horizontalArrangement,
        content = remember(favorites, openList, playlists, openPlaylist) {
      {
        item {
          HomeScreenNewPlaylistCard(
              creating = creating
          ).invoke(this)
        }
        if (favorites.value.isNotEmpty()) {
          item {
            HomeScreenFavoritesCard(
                favorites = favorites,
                openList = openList
            ).invoke(this)
          }
        }
        // Reading the list once means the count, the key lambda and the item lambda all index the
        // same list, so they stay consistent with each other.
        val playlistItems = playlists.value
        items(
            count = playlistItems.size,
            key = { playlistItems[it].id },
        ) {
          HomeScreenPlaylistCard(
              p = playlistItems[it],
              openPlaylist = openPlaylist
          ).invoke()
        }
      }
    })
  }
}
