/*
 * Holds Compose content lambdas for the downloads screen, each stored once as a val so every call
 * site reuses the same instance instead of creating a new lambda. Two take a RowScope receiver and
 * can only be passed to row content slots such as button bodies. The other five take no receiver
 * and fit plain () -> Unit slots. All colors come from Cores, and each body renders only fixed
 * strings, an icon or ConnectYtmCard.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

// Composable lambdas shared by the downloads screen.
@Suppress("TooManyFunctions")
object ComposableSingletonsDownloadsScreen {
    /**
     * The bodies take no local values, so one shared instance can serve every call site.
     */
    internal val offlineShuffleLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                TextoLinha(
                    text = "Aleatório",
                    color = Cores.acento
                )
            }
    /**
     * Passes no color, so whatever default TextoLinha declares applies, unlike the home screen's
     * historySeeAllLabel, which sets Cores.textoFraco.
     */
    internal val historySeeAllLabel: @Composable (RowScope.() -> Unit) =
            @Composable { _: RowScope ->
                TextoLinha(text = "Ver tudo")
            }
    /**
     * Same text and color as topPlayedShuffleLabel, but a separate instance. Editing one
     * leaves the other unchanged.
     */
    internal val shuffleLabel: @Composable (() -> Unit) =
            @Composable {
                // With no receiver this fits () -> Unit slots, whereas offlineShuffleLabel above
                // needs a RowScope to be invoked.
                TextoLinha(
                    text = "Aleatório",
                    color = Cores.acento
                )
            }
    internal val connectYtmCard: @Composable (() -> Unit) =
            @Composable {
                // Calls ConnectYtmCard with no arguments, so it can be handed to any slot that
                // takes a receiverless content lambda.
                ConnectYtmCard()
            }
    internal val mixesTitle: @Composable (() -> Unit) =
            @Composable {
                SectionTitle(titulo = "Feito pra você")
            }
    internal val topPlayedShuffleLabel: @Composable (() -> Unit) =
            @Composable {
                TextoLinha(
                    text = "Aleatório",
                    color = Cores.acento
                )
            }
    /**
     * Emits an 18 dp add icon, a 4 dp gap and the label in that order; with no RowScope receiver,
     * the caller's layout decides whether they sit side by side.
     */
    internal val newPlaylistLabel: @Composable (() -> Unit) =
            @Composable {
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Cores.acento
                )
                Spacer(modifier = Modifier.width(4.dp))
                TextoLinha(
                    text = "Nova",
                    color = Cores.acento
                )
            }
}
