/*
 * Lays out six shortcut tiles as part of a lazy list item, using three identical rows of two
 * equally wide tiles. The favorites, offline and video counts arrive as Ints and become each
 * tile's text through string templates. The other three tiles get an empty count. All navigation
 * goes back to the caller through onOpen.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.DownloadDone
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Movie
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.theme.Cores

// Atalhos da Biblioteca em três linhas de dois blocos; cada bloco abre a
// lista correspondente pela chave passada a onOpen.
@Composable
internal fun LazyItemScope.LibraryShortcuts(
    favoritas: Int, offline: Int, videos: Int,
    onOpen: (String) -> Unit,
) {
    // Each row pads 16dp on both sides, keeps its two tiles 10dp apart and aligns them at their
    // top edge.
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both tiles take weight(1f), so they split the free width evenly. On a 360dp row, 360 -
        // 32 padding - 10 spacing = 318, which gives each tile 159dp.
        Tile("Favoritas", "$favoritas", Icons.Rounded.Favorite, Color(0xFFE2367A), Modifier.weight(1f)) { onOpen("favorites") }
        Tile("Baixadas", "$offline", Icons.Rounded.DownloadDone, Cores.ok, Modifier.weight(1f)) { onOpen("offline") }
    }
    // This vertical gap matches the 10dp horizontal spacing, so the grid's gaps stay uniform.
    Spacer(Modifier.height(10.dp))
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // No count parameter exists for this tile, so an empty string is passed in its place.
        Tile("No aparelho", "", Icons.Rounded.PhoneAndroid, Color(0xFF2EC4B6), Modifier.weight(1f)) { onOpen("device") }
        Tile("Vídeos", "$videos", Icons.Rounded.Movie, Color(0xFF4A8DFF), Modifier.weight(1f)) { onOpen("videos") }
    }
    Spacer(Modifier.height(10.dp))
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The caller must match these exact keys, such as "history" and "top", to route each tap.
        Tile("Histórico", "", Icons.Rounded.History, Cores.magenta, Modifier.weight(1f)) { onOpen("history") }
        Tile("Mais tocadas", "", Icons.AutoMirrored.Rounded.TrendingUp, Cores.acento, Modifier.weight(1f)) { onOpen("top") }
    }
}
