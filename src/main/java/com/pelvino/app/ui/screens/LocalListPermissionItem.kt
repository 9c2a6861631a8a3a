/*
 * Shows an explanation of why access to audio files is needed, plus a button that starts the
 * permission request for the permission string in device; the Boolean result goes to whatever
 * callback was registered when the launcher was created.
 */
package com.pelvino.app.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pelvino.app.data.DeviceMusic
import com.pelvino.app.ui.components.EmptyState
import com.pelvino.app.ui.theme.Cores

@Composable
internal fun LocalListPermissionItem(launcher: ManagedActivityResultLauncher<String, Boolean>, device: DeviceMusic) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyState(
            "Permita ver suas m\u00fasicas",
            "Pra listar as m\u00fasicas que j\u00e1 est\u00e3o no celular, o app precisa de acesso aos arquivos de \u00e1udio.",
        )
        // Tapping only launches the request and nothing here reacts to the answer, so the caller
        // has to handle the result and stop showing this item.
        Button(
            onClick = { launcher.launch(device.permission) },
            colors = ButtonDefaults.buttonColors(containerColor = Cores.acento),
        ) { Text("Permitir acesso") }
    }
}
