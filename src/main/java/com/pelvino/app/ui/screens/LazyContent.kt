package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Conteúdo de um item de lista preguiçosa, como as peças da home o desenham. */
internal interface LazyContent {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope)
}

/** Conteúdo sem escopo (dentro de um botão ou caixa). */
internal interface BoxContent {
    @Composable
    fun invoke()
}
