package com.pelvino.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores

/** Texto do botão "Salvar", na cor de acento. */
internal val PlayerSheetsSaveButton: @Composable RowScope.() -> Unit =
    { TextoLinha("Salvar", color = Cores.acento) }
