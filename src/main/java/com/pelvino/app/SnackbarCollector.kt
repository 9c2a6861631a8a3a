/*
 * Adapts a string flow to snackbar display through FlowCollector.
 */
package com.pelvino.app

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

// Mostra cada mensagem recebida num snackbar.
private class SnackbarCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<String> {
    /**
     * showSnackbar suspends until the snackbar is dismissed, so messages are shown one at a time.
     */
    override suspend fun emit(value: String) {
        snackbar.showSnackbar(value)
    }
}
