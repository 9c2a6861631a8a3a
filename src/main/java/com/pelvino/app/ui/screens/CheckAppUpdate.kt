package com.pelvino.app.ui.screens

import com.pelvino.app.data.AppUpdate
import com.pelvino.app.ui.MainViewModel

/** Verifica se há versão nova do app; avisa se já está em dia. */
internal suspend fun checkAppUpdate(
    update: AppUpdate,
    main: MainViewModel,
) {
    // Only EmDia produces a toast here; every other state returns silently.
    if (update.verificar() == AppUpdate.Estado.EmDia) {
        main.toast("Tudo certo, já está atualizado")
    }
}
