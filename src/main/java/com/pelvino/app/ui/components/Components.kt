/*
 * Small shared Compose pieces for the screens: a one-line text cut with an ellipsis, a section
 * header, a selectable pill, an empty-state message, and a bar for selection mode with its
 * actions. TextoLinha is the building block the others use for their single-line labels, and all
 * colors come from Cores. The second Pill only reorders the arguments and forwards to the first,
 * so both draw the same thing. SelectionAction is a RowScope extension, so it can only be used
 * inside a Row, such as the action row of SelectionBar, where its weight shares the width evenly.
 */
package com.pelvino.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelvino.app.ui.theme.Cores

/** Texto numa linha só, cortado com reticências. Sem cor, usa a do conteúdo em volta. */
@Composable
fun TextoLinha(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current,
) {
    // With Color.Unspecified, Text takes its color from style and, failing that, from the
    // surrounding content color.
    Text(text, modifier, color = color, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** Título de seção, com subtítulo opcional e um espaço à direita (ex.: "Ver tudo"). */
@Composable
fun SectionTitle(
    titulo: String,
    subtitulo: String? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 18.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the titles take only the width left after trailing, so long titles are
        // cut with an ellipsis instead of pushing trailing out.
        Column(Modifier.weight(1f)) {
            TextoLinha(titulo, style = MaterialTheme.typography.titleLarge)
            if (subtitulo != null) {
                TextoLinha(subtitulo, color = Cores.textoFraco, style = MaterialTheme.typography.bodySmall)
            }
        }
        // With no trailing, the column fills the whole row.
        trailing?.invoke()
    }
}

/** Pílula selecionável (filtros, opções); a dica aparece em letra menor abaixo do rótulo. */
@Composable
fun Pill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    hint: String? = null,
) {
    // Clip comes before background and clickable so the fill and the ripple follow the pill shape,
    // and a 50 percent corner rounds the ends fully. Padding comes after clickable, which makes
    // the padding part of the tap target.
    Column(
        modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) Cores.acento else Cores.superficie2)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TextoLinha(
            label,
            color = if (selected) Color.White else Cores.texto,
            style = MaterialTheme.typography.labelLarge,
        )
        if (hint != null) {
            TextoLinha(
                hint,
                color = if (selected) Color.White.copy(alpha = 0.8f) else Cores.textoFraco,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** A mesma pílula, com o clique como lambda final: `Pill(rótulo, selecionada) { … }`. */
@Composable
fun Pill(label: String, selected: Boolean, modifier: Modifier = Modifier, hint: String? = null, onClick: () -> Unit) =
    Pill(label, selected, onClick, modifier, hint)

/** Aviso centralizado para lista vazia ou erro. */
@Composable
fun EmptyState(title: String, message: String) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Plain Text is used here rather than TextoLinha, so the title and the message wrap onto
        // several centered lines instead of being cut.
        Text(title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(
            message, color = Cores.textoFraco,
            style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center,
        )
    }
}

/** Barra do modo de seleção: sair, contagem, marcar tudo e as ações. */
@Composable
fun SelectionBar(
    count: Int,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    allSelected: Boolean = false,
    onSelectAll: () -> Unit = {},
    content: @Composable RowScope.() -> Unit,
) {
    // Padding comes before clip and background, so it works as an outer margin around the rounded
    // card.
    Column(
        modifier
            .padding(horizontal = 8.dp, vertical = 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Cores.superficie2),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClear) { ComponentsCloseIcon() }
            // The singular is used only for exactly one, and zero reads as plural.
            TextoLinha(
                if (count == 1) "1 selecionada" else "$count selecionadas",
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            // onSelectAll does nothing by default, so the button still shows but has no effect
            // unless a handler is passed.
            TextButton(onClick = onSelectAll) { SelectionBarLabel(allSelected) }
        }
        // The caller's actions fill this row. When they are SelectionAction, each gets weight(1f),
        // so they all take equal widths.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            content = content,
        )
    }
}

/** Ação da barra de seleção: ícone com rótulo embaixo. */
@Composable
fun RowScope.SelectionAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    // weight(1f) needs the RowScope receiver, and it gives every action in the same row an equal
    // share. Clip comes before clickable so the ripple stays rounded.
    Column(
        Modifier
            .weight(1f)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // There is no content description, because the label below names the action.
        Icon(icon, contentDescription = null, tint = Cores.texto)
        Spacer(Modifier.height(3.dp))
        TextoLinha(label, color = Cores.textoFraco, style = MaterialTheme.typography.labelMedium)
    }
}
