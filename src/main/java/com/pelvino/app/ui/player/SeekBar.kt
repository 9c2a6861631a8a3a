/*
 * Draws a horizontal seek bar with an elapsed-time label on the left and a total-time label on the
 * right, and reports a new position through onSeek in the same unit as position and duration.
 * While idle, the filled part follows position/duration. During a drag it follows the local
 * dragFrac instead, so incoming position updates do not move the bar under the finger. A tap seeks
 * at once, but a drag seeks only when it ends and does not seek at all if it is cancelled.
 */
package com.pelvino.app.ui.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.pelvino.app.data.formatDuration
import com.pelvino.app.ui.theme.Cores

@Composable
internal fun SeekBar(position: Long, duration: Long, onSeek: (Long) -> Unit, modifier: Modifier) {
    // Both values are remembered across recompositions and shared between the gesture handlers and
    // the drawing code.
    var dragging by remember { mutableStateOf(false) }
    var dragFrac by remember { mutableFloatStateOf(0f) }
    // Turns a duration of zero or below into 1 so that the division below stays finite.
    val safeDuration = duration.coerceAtLeast(1L)
    // For example, position 30000 with duration 120000 gives 0.25, and a position past the
    // duration is clamped to 1, so the fill never overruns the track.
    val fraction = if (dragging) dragFrac
        else (position.toFloat() / safeDuration).coerceIn(0f, 1f)
    // 0 when idle, 1 while dragging; widens the track
    val thickness by animateFloatAsState(if (dragging) 1f else 0f, label = "thick")

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Track
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(26.dp)
                .pointerInput(safeDuration) {
                    // Maps the tap's x offset to a position: x=150 on a 600 px wide canvas with
                    // duration 120000 gives onSeek(30000). Keying on safeDuration restarts the
                    // handler when the duration changes.
                    detectTapGestures { offset ->
                        onSeek((offset.x / size.width * safeDuration).toLong())
                    }
                }
                .pointerInput(safeDuration) {
                    // The dragged point lives only in dragFrac, so each completed drag calls
                    // onSeek exactly once, from onDragEnd.
                    detectHorizontalDragGestures(
                        onDragStart = { offset ->
                            dragging = true
                            dragFrac = (offset.x / size.width).coerceIn(0f, 1f)
                        },
                        onHorizontalDrag = { change, _ ->
                            change.consume()
                            dragFrac = (change.position.x / size.width).coerceIn(0f, 1f)
                        },
                        onDragEnd = {
                            onSeek((dragFrac * safeDuration).toLong())
                            dragging = false
                        },
                        onDragCancel = { dragging = false }
                    )
                }
        ) {
            // The stroke grows from 4dp when idle to 8dp while dragging, following the animated
            // thickness.
            val trackHeight = (4 + 4 * thickness).dp.toPx()
            val centerY = size.height / 2
            drawLine(
                color = Cores.textoFraco.copy(alpha = 0.3f),
                start = Offset(0f, centerY),
                end = Offset(size.width, centerY),
                strokeWidth = trackHeight,
                cap = StrokeCap.Round
            )
            // The filled part is drawn over the faint full-width track, from the left edge to
            // fraction of the width.
            drawLine(
                color = Cores.destaque,
                start = Offset(0f, centerY),
                end = Offset(size.width * fraction, centerY),
                strokeWidth = trackHeight,
                cap = StrokeCap.Round
            )
        }
        // Labels
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Derived from fraction rather than position, so it shows the dragged time while
            // dragging. Dividing by 1000 gives whole seconds, e.g. 0.25 * 120000 / 1000 = 30.
            Text(
                text = formatDuration((fraction * safeDuration / 1000).toLong()).ifEmpty { "0:00" },
                color = Cores.textoFraco,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.weight(1f))
            // Uses the raw duration, and an empty result from formatDuration shows "--:--".
            Text(
                text = formatDuration(duration / 1000).ifEmpty { "--:--" },
                color = Cores.textoFraco,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
