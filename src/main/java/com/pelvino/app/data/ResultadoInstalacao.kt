package com.pelvino.app.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import com.pelvino.app.PelvinoApp

/**
 * BroadcastReceiver do resultado da instalação via Session API.
 *
 *   • STATUS_SUCCESS: nada a fazer.
 *   • STATUS_PENDING_USER_ACTION: o Android devolve a Intent da confirmação —
 *     jogamos em `update.confirmacao`.
 *   • STATUS_FAILURE_ABORTED: instalação cancelada.
 *   • Demais status: a mensagem do framework é encaminhada como está.
 */
class ResultadoInstalacao : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing status defaults to STATUS_FAILURE, so it falls through to the generic failure
        // message.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
            }
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // From TIRAMISU on, the typed getParcelableExtra is used; the untyped overload is
                // deprecated, hence the suppression.
                @Suppress("DEPRECATION")
                val confirm: Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                // A null confirmation Intent is dropped without reporting anything.
                if (confirm != null) {
                    PelvinoApp.graph.update.confirmacao.value = confirm
                }
            }
            // Cancellation is reported with its own message rather than the framework's.
            PackageInstaller.STATUS_FAILURE_ABORTED -> PelvinoApp.graph.update.instalacaoFalhou("Instalação cancelada")
            else -> {
                val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "erro desconhecido"
                PelvinoApp.graph.update.instalacaoFalhou("O Android não instalou: $msg")
            }
        }
    }
}
