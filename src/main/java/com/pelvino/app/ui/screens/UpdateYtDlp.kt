/*
 * Runs the ytdlp update on the IO dispatcher, using the nightly channel when prefs ask for it,
 * stores the success time, then clears the updating flag and toasts the resulting message.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelvino.app.data.Prefs
import com.pelvino.app.ui.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateYtDlp(
    main: MainViewModel,
    prefs: Prefs,
    updating: MutableState<Boolean>,
) {
    val mensagem = runCatching { withContext(Dispatchers.IO) { main.graph.ytdlp.update(prefs.updateChannel == "nightly") } }
        .onSuccess { prefs.lastYtdlpUpdate = System.currentTimeMillis() }
        .getOrElse { "Não deu pra atualizar: ${it.message}" }
    // Reached on success or failure, because runCatching absorbs the error into the message.
    updating.value = false
    main.toast(mensagem)
}
