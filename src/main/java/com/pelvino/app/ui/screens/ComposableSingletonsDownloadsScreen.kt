package com.pelvino.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.components.SectionTitle
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

// Keyed composable lambdas shared by the downloads screen.
@Suppress("TooManyFunctions")
object `ComposableSingletons$DownloadsScreenKt` {
    /**
     * Each instance pairs a fixed integer key with an untracked (false) body. The bodies take no
     * local values, so one shared instance can serve every call site. Changing a key makes the
     * runtime treat the content as a new group.
     */
    internal val lambda_1: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            -938071021,
            false,
            @Composable { _: RowScope ->
                TextoLinha(
                    texto = "Aleatório",
                    cor = Cores.acento
                )
            }
        ) as @Composable (RowScope.() -> Unit)
    internal val lambda_2: @Composable (RowScope.() -> Unit) =
        composableLambdaInstance(
            1282663121,
            false,
            @Composable { _: RowScope ->
                TextoLinha(texto = "Ver tudo")
            }
        ) as @Composable (RowScope.() -> Unit)
    /**
     * Same text and color as lambda_6, but a separate instance with its own key. Editing one
     * leaves the other unchanged.
     */
    internal val lambda_3: @Composable (() -> Unit) =
        composableLambdaInstance(
            1976552075,
            false,
            @Composable {
                TextoLinha(
                    texto = "Aleatório",
                    cor = Cores.acento
                )
            }
        ) as @Composable (() -> Unit)
    internal val lambda_4: @Composable (() -> Unit) =
        composableLambdaInstance(
            432034241,
            false,
            @Composable {
                ConnectYtmCard()
            }
        ) as @Composable (() -> Unit)
    internal val lambda_5: @Composable (() -> Unit) =
        composableLambdaInstance(
            -1304177174,
            false,
            @Composable {
                SectionTitle(titulo = "Feito pra você")
            }
        ) as @Composable (() -> Unit)
    internal val lambda_6: @Composable (() -> Unit) =
        composableLambdaInstance(
            42433057,
            false,
            @Composable {
                TextoLinha(
                    texto = "Aleatório",
                    cor = Cores.acento
                )
            }
        ) as @Composable (() -> Unit)
    /**
     * There is no RowScope receiver, so the icon, spacer and text line up side by side only when
     * the caller places this inside a horizontal layout.
     */
    internal val lambda_7: @Composable (() -> Unit) =
        composableLambdaInstance(
            -1334087798,
            false,
            @Composable {
                // A null description marks the icon as decorative. The "Nova" text next to it
                // carries the label for screen readers.
                Icon(
                    imageVector = Icons.Rounded.Add,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Cores.acento
                )
                // A 4 dp gap keeps the 18 dp icon off the label.
                Spacer(modifier = Modifier.width(4.dp))
                TextoLinha(
                    texto = "Nova",
                    cor = Cores.acento
                )
            }
        ) as @Composable (() -> Unit)
}
