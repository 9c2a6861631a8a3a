/*
 * Draws the track rows used in search results and in lists. SongRow, TrackRow and TrackItem each
 * turn their own parameters into a single call to the private LinhaFaixa. LinhaFaixa draws the
 * cover, the title, the artist with the duration, an optional badge and a download mark, then runs
 * the trailing slot that each wrapper fills with its buttons or selection mark. LinhaFaixa decides
 * nothing about actions by itself: a null click is ignored and a null long click turns long press
 * off. SelectionMark is the checked or empty circle that all three share.
 */
package com.pelvino.app.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.AddCircleOutline
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.Track
import com.pelvino.app.data.formatDuration
import com.pelvino.app.ui.theme.Cores

/**
 * Linha comum das faixas: capa, título (no acento quando é a que toca), artista com duração e o
 * que cada chamador põe à direita.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LinhaFaixa(
    track: Track,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    onLongClick: (() -> Unit)?,
    onThumbClick: (() -> Unit)?,
    current: Boolean,
    selected: Boolean,
    downloaded: Boolean,
    badge: String?,
    trailing: @Composable RowScope.() -> Unit,
) {
    // The row is always clickable. A null onClick is wrapped so that taps do nothing, while a null
    // onLongClick turns long press off. Padding comes after the click handler, so the whole row,
    // padding included, is the tap target.
    Row(
        modifier
            .fillMaxWidth()
            .background(if (selected) Cores.superficie2 else Color.Transparent)
            .combinedClickable(onClick = { onClick?.invoke() }, onLongClick = onLongClick)
            .padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover gets its own click only when onThumbClick is given, and a tap on it then runs
        // onThumbClick. Otherwise taps on the cover go to the row.
        val capa = Modifier.size(52.dp)
        Artwork(
            track.thumb,
            if (onThumbClick != null) capa.clickable(onClick = onThumbClick) else capa,
            RoundedCornerShape(10.dp),
        )
        Spacer(Modifier.width(13.dp))
        // weight(1f) leaves the badge and the trailing items their width and makes long titles end
        // in an ellipsis.
        Column(Modifier.weight(1f)) {
            TextoLinha(
                track.title,
                color = if (current) Cores.acento else Cores.texto,
                style = MaterialTheme.typography.titleMedium,
            )
            // When formatDuration returns an empty result, only the artist shows, without the
            // separator.
            val duracao = formatDuration(track.durationSec)
            TextoLinha(
                if (duracao.isEmpty()) track.artist else "${track.artist}  ·  $duracao",
                color = Cores.textoFraco,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (badge != null) {
            TextoLinha(badge, color = Cores.textoFraco, style = MaterialTheme.typography.labelMedium)
        }
        if (downloaded) ComponentsDownloadIcon()
        trailing()
    }
}

/** Faixa nos resultados da busca, com seleção por toque longo. */
@Composable
fun SongRow(
    track: Track,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onMore: () -> Unit,
    isCurrent: Boolean = false,
    isPlaying: Boolean = false,
    downloaded: Boolean = false,
    selected: Boolean = false,
    selectionMode: Boolean = false,
) {
    // Either isCurrent or isPlaying colors the title. Search rows have no thumbnail click and no
    // badge.
    LinhaFaixa(
        track, Modifier, onClick, onLongClick, null,
        current = isCurrent || isPlaying, selected = selected, downloaded = downloaded, badge = null,
    ) {
        // In selection mode the mark replaces the more button, so the menu cannot be opened until
        // the mode ends.
        if (selectionMode) {
            SelectionMark(selected)
        } else {
            IconButton(onClick = onMore) { ComponentsMoreIcon() }
        }
    }
}

/**
 * Faixa das listas. Cada tela passa só o que usa: toque (onClick, ou onPlay, ou onAdd quando se
 * pode adicionar), toque longo (onLongClick, onLongPress ou onSelect), menu (onMore ou onMenu, ou
 * o extraMenu da tela), fila (onQueue) e as marcas de tocando, baixada e selecionada.
 */
@Composable
fun TrackRow(
    track: Track,
    onClick: (() -> Unit)? = null,
    onMore: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onPlay: (() -> Unit)? = null,
    onMenu: (() -> Unit)? = null,
    onQueue: (() -> Unit)? = null,
    onAdd: (() -> Unit)? = null,
    onSelect: (() -> Unit)? = null,
    onLongPress: (() -> Unit)? = null,
    onThumbClick: (() -> Unit)? = null,
    isCurrent: Boolean = false,
    playing: Boolean = false,
    downloaded: Boolean = false,
    isDownloaded: Boolean = false,
    showDownloaded: Boolean = false,
    selected: Boolean? = null,
    trailingChecked: Boolean = false,
    addAllowed: Boolean = true,
    badgeText: String? = null,
    extraMenu: (@Composable () -> Unit)? = null,
) {
    // add is null when adding is not allowed, so onAdd cannot become the row's tap.
    val add = onAdd?.takeIf { addAllowed }
    // Each action takes the first non-null value in its chain. With onClick null and onPlay set, a
    // tap plays, and with both null, a set onAdd and addAllowed true, a tap adds. Any of the three
    // download flags shows the mark, and a null selected counts as not selected.
    LinhaFaixa(
        track, Modifier,
        onClick = onClick ?: onPlay ?: add,
        onLongClick = onLongClick ?: onLongPress ?: onSelect,
        onThumbClick = onThumbClick,
        current = isCurrent || playing,
        selected = selected == true,
        downloaded = downloaded || isDownloaded || showDownloaded,
        badge = badgeText,
    ) {
        // When onAdd is given, the add button always shows. It is disabled when adding is not
        // allowed and turns into a check when selected is true. The selection mark below is not
        // drawn in this case.
        if (onAdd != null) {
            IconButton(onClick = { add?.invoke() }, enabled = addAllowed) {
                Icon(
                    if (selected == true) Icons.Rounded.CheckCircle else Icons.Rounded.AddCircleOutline,
                    "Adicionar",
                    tint = if (selected == true) Cores.acento else Cores.textoFraco,
                )
            }
        } else if (trailingChecked || selected != null) {
            // selected false shows an empty circle, while selected null with trailingChecked false
            // shows nothing.
            SelectionMark(trailingChecked || selected == true)
        }
        if (onQueue != null) {
            IconButton(onClick = onQueue) {
                Icon(Icons.AutoMirrored.Rounded.QueueMusic, "Adicionar à fila", tint = Cores.textoFraco)
            }
        }
        // The trailing order is fixed: add or mark, then queue, then the screen's extra menu, then
        // more.
        extraMenu?.invoke()
        // onMore wins over onMenu when both are given.
        val menu = onMore ?: onMenu
        if (menu != null) IconButton(onClick = menu) { ComponentsMoreIcon() }
    }
}

/**
 * Faixa com ações de tocar e enfileirar; desabilitada fica apagada e sem toque. checked mostra a
 * marca de seleção, label um texto à direita, content o que a tela acrescentar.
 */
@Composable
fun TrackItem(
    track: Track,
    onPlay: () -> Unit,
    onQueue: () -> Unit,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
    isEnabled: Boolean = true,
    onSelect: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    checked: Boolean? = null,
    onAction: (() -> Unit)? = null,
    label: String? = null,
) {
    // A disabled item is dimmed to 45 percent opacity and gets null clicks, so taps do nothing and
    // long press is off. It never has a thumbnail click or a download mark.
    LinhaFaixa(
        track, modifier.alpha(if (isEnabled) 1f else 0.45f),
        onClick = if (isEnabled) onPlay else null,
        onLongClick = if (isEnabled) onSelect else null,
        onThumbClick = null,
        current = isActive,
        selected = checked == true,
        downloaded = false,
        badge = label,
    ) {
        // checked null hides the mark, and false shows the empty circle.
        if (checked != null) {
            SelectionMark(checked)
        }
        content?.invoke()
        // The queue button is always present and is only disabled along with the item.
        IconButton(onClick = onQueue, enabled = isEnabled) {
            Icon(Icons.AutoMirrored.Rounded.QueueMusic, "Adicionar à fila", tint = Cores.textoFraco)
        }
        if (onAction != null) IconButton(onClick = onAction, enabled = isEnabled) { ComponentsMoreIcon() }
    }
}

/** A marca de seleção de uma linha: círculo marcado na cor de destaque, ou vazio. */
@Composable
private fun SelectionMark(on: Boolean) {
    // The off state uses textoApagado instead of the accent, and the padding gives the bare icon
    // room beside the buttons.
    Icon(
        if (on) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
        null,
        Modifier.padding(12.dp),
        tint = if (on) Cores.acento else Cores.textoApagado,
    )
}
