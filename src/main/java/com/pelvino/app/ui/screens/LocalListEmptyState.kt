/*
 * Renders the placeholder for an empty local track list, choosing a title and a hint from the
 * current search text and the list kind.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvino.app.ui.components.EmptyState

@Composable
internal fun LazyItemScope.LocalListEmptyState(kind: String, query: MutableState<String>) {
    val q = query.value
    // A non-blank query makes both lines about the search and ignores kind; a blank one such as "
    // " with kind "offline" gives the generic title plus the offline hint, and an unknown kind
    // falls to the last hint.
    EmptyState(
        if (q.isNotBlank()) "Nada com \"$q\"" else "Vazio por enquanto",
        if (q.isNotBlank()) "Tente outro nome."
        else when (kind) {
            "favorites" -> "Toque no coração do player pra salvar aqui."
            "offline" -> "Músicas baixadas tocam aqui sem internet."
            "device" -> "Nenhuma música encontrada no aparelho."
            "playlist" -> "Toque em \"Adicionar músicas\" ali em cima pra buscar e marcar várias de uma vez."
            "top" -> "Ouça mais um pouco que suas preferidas aparecem aqui."
            else -> "O que você ouvir aparece aqui."
        },
    )
}
