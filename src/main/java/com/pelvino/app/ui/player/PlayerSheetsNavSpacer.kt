package com.pelvino.app.ui.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Folga de 40dp, além da barra de navegação. */
internal val PlayerSheetsNavSpacer: @Composable LazyItemScope.() -> Unit =
    { Spacer(Modifier.navigationBarsPadding().height(40.dp)) }
