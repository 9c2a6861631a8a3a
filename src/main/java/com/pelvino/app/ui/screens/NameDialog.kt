/*
 * Shows a modal dialog with a one-line name field seeded from initial. The confirm button passes
 * the typed text to onConfirm, and the cancel button or an outside tap calls onDismiss. Neither
 * callback hides the dialog here: the caller removes it from composition, as MixScreen does by
 * clearing its saving flag.
 */
package com.pelvino.app.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** Diálogo com um campo de nome (nova playlist, salvar fila/lista como playlist). */
@Composable
fun NameDialog(
    title: String,
    initial: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The remember has no key, so initial is read only on first composition; a new initial while
    // the dialog stays shown does not reset the field.
    var nome by remember { mutableStateOf(initial) }
    // Confirm is disabled while the name is blank, so "" or "   " never reach onConfirm; the text
    // is not trimmed, so " Rock " arrives with its spaces.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = nome,
                onValueChange = { nome = it },
                singleLine = true,
                label = { Text("Nome") },
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(nome) }, enabled = nome.isNotBlank()) { Text("Salvar") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    )
}
