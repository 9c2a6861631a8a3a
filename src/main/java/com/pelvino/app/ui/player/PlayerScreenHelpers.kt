/*
 * Holds the player screen's helpers: getters and setters over Compose state holders, drawing for a
 * seek bar, a labelled action button and a countdown label for a sleep deadline. The accessors
 * only read or write `.value`, so any composable or draw block that calls them records a snapshot
 * read and updates when that state changes. `drawSeekBarTrack` takes a progress fraction and a
 * press state and paints the whole bar from them. `sleepLabel` keeps its own clock state and ticks
 * it from a coroutine tied to the deadline.
 */
package com.pelvino.app.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.formatDuration
import com.pelvino.app.player.PlayerState
import com.pelvino.app.ui.components.TextoLinha
import com.pelvino.app.ui.theme.Cores
import kotlinx.coroutines.delay

/**
 * Drag flag of the seek bar; the getter and setter share one `MutableState` that the caller owns.
 */
private fun seekBarDragging(state: MutableState<Boolean>): Boolean = state.value

private fun setSeekBarDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Press progress goes through `floatValue`, which avoids boxing the float on each read and write.
 */
private fun seekBarPressProgress(state: MutableFloatState): Float = state.floatValue

private fun setSeekBarPressProgress(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun seekBarPressAmount(state: State<Float>): Float = state.value

// Track, gradient-filled progress and thumb; pressing thickens the track and enlarges the thumb.
private fun drawSeekBarTrack(
    fraction: Float,
    press: State<Float>,
    canvas: DrawScope,
) {
    // Track height grows with the press amount: 0 gives 4dp and 1 gives 8dp.
    val trackHeight = with(canvas) { (4f + seekBarPressAmount(press) * 4f).dp.toPx() }
    // Places the track in the vertical centre of the canvas.
    val top = (canvas.size.height / 2f) - trackHeight / 2f
    canvas.drawRoundRect(
        color = Color.White.copy(alpha = 0.16f),
        topLeft = Offset(0f, top),
        size = Size(canvas.size.width, trackHeight),
        cornerRadius = CornerRadius(trackHeight, trackHeight),
    )
    // The fill width is total width times fraction, so 0.5 on a 300px bar gives 150px. The
    // gradient end is clamped to 1px so it stays past its start on a zero-width canvas.
    canvas.drawRoundRect(
        brush = Brush.horizontalGradient(
            listOf(Cores.acento, Cores.magenta),
            0f,
            canvas.size.width.coerceAtLeast(1f),
        ),
        topLeft = Offset(0f, top),
        size = Size(canvas.size.width * fraction, trackHeight),
        cornerRadius = CornerRadius(trackHeight, trackHeight),
    )
    // The thumb radius goes from 6dp to 9dp as the press amount goes from 0 to 1. Its centre sits
    // at the end of the fill.
    canvas.drawCircle(
        color = Color.White,
        radius = with(canvas) { (6f + 3f * seekBarPressAmount(press)).dp.toPx() },
        center = Offset(canvas.size.width * fraction, canvas.size.height / 2f),
    )
}

@Composable
internal fun Action(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Clipping before `clickable` keeps the ripple inside the rounded shape. Padding after it
    // leaves the padded area clickable.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon and the label turn the accent colour together when the action is selected.
        Icon(icon, contentDescription = null, tint = if (selected) Cores.acento else Cores.texto)
        Spacer(Modifier.height(3.dp))
        TextoLinha(label, color = if (selected) Cores.acento else Cores.textoFraco, style = MaterialTheme.typography.labelMedium)
    }
}

// Remaining time until the deadline, refreshed every second.
@Composable
fun sleepLabel(deadline: Long): String {
    // `now` lives in state, so each tick recomposes and recomputes the label.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on the deadline, so a new deadline restarts the loop. The loop is cancelled when the
    // label leaves composition.
    LaunchedEffect(deadline) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    // Integer division floors to whole seconds, so a deadline 90500 ms ahead gives 90. A deadline
    // already passed gives 0.
    val total = ((deadline - now) / 1000).coerceAtLeast(0)
    // If `formatDuration` returns an empty string, "0:00" is shown instead.
    return formatDuration(total).ifEmpty { "0:00" }
}

/**
 * These readers supply the mini player's playback state, progress, favourites and colour.
 */
private fun miniPlayerState(state: State<PlayerState>): PlayerState {
    return state.value
}

private fun miniPlayerProgress(state: State<Long>): Long {
    return state.value
}

private fun miniPlayerFavorites(state: State<Set<String>>): Set<String> {
    return state.value
}

private fun miniPlayerColor(state: State<Color>): Color {
    return state.value
}

/**
 * These readers supply the full player, including sets of IDs for the selected, offline and queued
 * items.
 */
internal fun fullPlayerState(state: State<PlayerState>): PlayerState {
    return state.value
}

internal fun fullPlayerProgress(state: State<Long>): Long {
    return state.value
}

private fun fullPlayerSelected(state: State<Set<String>>): Set<String> {
    return state.value
}

private fun fullPlayerOffline(state: State<Set<String>>): Set<String> {
    return state.value
}

private fun fullPlayerQueue(state: State<Set<String>>): Set<String> {
    return state.value
}

private fun fullPlayerFlag(state: State<Boolean>): Boolean {
    return state.value
}

internal fun fullPlayerColor(state: State<Color>): Color {
    return state.value
}

/**
 * Offset and scale values of the bar are read as plain floats.
 */
private fun fullPlayerBarOffset(state: State<Float>): Float {
    return state.value
}

private fun fullPlayerBarScale(state: State<Float>): Float {
    return state.value
}
