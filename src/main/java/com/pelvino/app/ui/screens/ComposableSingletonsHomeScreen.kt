/*
 * Holds the home screen's Compose content lambdas, stored once as vals so repeated compositions
 * reuse the same instances. Receivers are split by where each lambda is used: RowScope for labels
 * placed in row slots, LazyItemScope for connectYtmCard, mixesTitle and genresTitle so they can go
 * straight into a lazy list item block, and none for settingsIcon. The receivers are never read;
 * they only decide which slot types accept each lambda. These mirror the downloads lambdas with
 * different receivers and colors, so same-named values are not interchangeable across the two
 * objects.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

// Composable lambdas shared by the home screen.
@Suppress("TooManyFunctions")
object ComposableSingletonsHomeScreen {
    /**
     * Same rule as the downloads singletons: the bodies take no local values.
     */
    internal val settingsIcon: @Composable (() -> Unit) =
            @Composable {
                // Unlike the add icon in newPlaylistLabel, this icon has a content description, so
                // accessibility services announce it.
                Icon(
                    imageVector = Icons.Rounded.Settings,
                    contentDescription = "Ajustes",
                    tint = Cores.textoFraco
                )
            }
    internal val offlineShuffleLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                TextoLinha(
                    text = "Aleatório",
                    color = Cores.acento
                )
            }
    /**
     * historySeeAllLabel and downloadsSeeAllLabel render the same label as separate instances.
     * Editing one leaves the other unchanged.
     */
    internal val historySeeAllLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                TextoLinha(
                    text = "Ver tudo",
                    color = Cores.textoFraco
                )
            }
    /**
     * The LazyItemScope receiver is unused in the body; it only lets this lambda be passed where
     * lazy item content is expected.
     */
    internal val connectYtmCard: @Composable (LazyItemScope.() -> Unit) =
            @Composable { _: LazyItemScope ->
                ConnectYtmCard()
            }
    internal val mixesTitle: @Composable (LazyItemScope.() -> Unit) =
            @Composable { _: LazyItemScope ->
                SectionTitle(titulo = "Feito pra você")
            }
    /**
     * Takes RowScope here, while the downloads topPlayedShuffleLabel takes no receiver, so each
     * fits only its own slot type.
     */
    internal val topPlayedShuffleLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                TextoLinha(
                    text = "Aleatório",
                    color = Cores.acento
                )
            }
    internal val newPlaylistLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Cores.acento
                )
                // Leaves 4 dp between the 18 dp icon and the text; inside the RowScope they are
                // laid out horizontally.
                Spacer(modifier = Modifier.width(4.dp))
                TextoLinha(
                    text = "Nova",
                    color = Cores.acento
                )
            }
    internal val downloadsSeeAllLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                TextoLinha(
                    text = "Ver tudo",
                    color = Cores.textoFraco
                )
            }
    /**
     * Matches mixesTitle in shape and receiver and differs only in the titulo text.
     */
    internal val genresTitle: @Composable (LazyItemScope.() -> Unit) =
            @Composable { _: LazyItemScope ->
                SectionTitle(titulo = "Explorar")
            }
}
