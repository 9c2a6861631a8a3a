/*
 * Header button whose only action is to set the shared creating state to true; the state's owner
 * decides what that opens.
 */
package com.pelvino.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LibraryPlaylistsCreateButton(creating: MutableState<Boolean>) {
    TextButton(onClick = { creating.value = true }) { Text("+ Criar") }
}
