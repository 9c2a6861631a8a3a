/*
 * Renders one lyric line in a lazy list. The text style and color depend on whether the lyrics are
 * synced and where the line sits relative to the current one. When synced, tapping the line seeks
 * playback to its start through SeekToLyricLine.
 */
package com.pelvino.app.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.LyricLine
import com.pelvino.app.ui.MainViewModel
import com.pelvino.app.ui.theme.Cores

/** Conteudo de cada linha da letra, usado em `itemsIndexed`. */
internal class LyricLineContent(
    private val items: List<LyricLine>,
    private val current: Int,
    private val synced: Boolean,
    private val main: MainViewModel
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val line = items[index]
        // Only synced lyrics have a current line, so unsynced text is never highlighted even when
        // index equals current.
        val isCurrent = synced && index == current
        Text(
            line.text.ifBlank { "..." },
            style = if (synced) MaterialTheme.typography.headlineSmall
                    else MaterialTheme.typography.bodyLarge,
            color = when {
                !synced -> Cores.texto
                isCurrent -> Color.White
                // With current at 5, index 5 is white, indices 0 to 4 use textoApagado, and index
                // 6 onward uses textoFraco.
                index < current -> Cores.textoApagado
                else -> Cores.textoFraco
            },
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = synced, onClick = remember(main, line) { SeekToLyricLine(main, line) })
                .padding(horizontal = 24.dp, vertical = if (synced) 8.dp else 2.dp)
        )
    }
}
