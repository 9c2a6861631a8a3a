/*
 * Holds every TrackItem argument in one object, so callers can render that item later by invoking
 * the object like a function.
 */
package com.pelvino.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pelvino.app.data.Track

// Guarda os argumentos de TrackItem para recompô-lo com os mesmos valores.
internal class TrackItemLambda(
    private val track: Track,
    private val onPlay: () -> Unit,
    private val onQueue: () -> Unit,
    private val modifier: Modifier,
    private val isActive: Boolean,
    private val isEnabled: Boolean,
    private val onSelect: (() -> Unit)?,
    private val content: (@Composable () -> Unit)?,
    private val checked: Boolean?,
    private val onAction: (() -> Unit)?,
    private val label: String?,
) {
    /**
     * Passes each stored value to TrackItem by name. The nullable ones, such as onSelect, content,
     * checked, onAction and label, go through unchanged, so a null reaches TrackItem as-is. It
     * must be called from a composable context.
     */
    @Composable
    operator fun invoke() {
        TrackItem(
            track = track,
            onPlay = onPlay,
            onQueue = onQueue,
            modifier = modifier,
            isActive = isActive,
            isEnabled = isEnabled,
            onSelect = onSelect,
            content = content,
            checked = checked,
            onAction = onAction,
            label = label,
        )
    }
}
