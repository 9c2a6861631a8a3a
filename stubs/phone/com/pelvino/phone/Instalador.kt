package com.pelvino.phone

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import org.robolectric.util.ReflectionHelpers

/**
 * Stand-in for Android's package installer answering a committed session, as it does for an app that is not
 * the device's installer: STATUS_PENDING_USER_ACTION with the confirmation screen's intent, sent to the
 * session's status receiver (Robolectric's own session reports success with no extras and installs nothing).
 * Nothing is installed here either. Listed in robolectric.properties.
 */
@Implements(PackageInstaller.Session::class)
class Instalador : ShadowPackageInstaller.ShadowSession() {
    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        val id = ReflectionHelpers.getField<Int>(this, "sessionId")
        val confirmar = Intent(CONFIRMAR).putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
        val resultado = Intent()
            .putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirmar)
        statusReceiver.sendIntent(ApplicationProvider.getApplicationContext(), 0, resultado, null, null)
    }

    companion object {
        /** PackageInstaller.ACTION_CONFIRM_INSTALL (a system API). */
        const val CONFIRMAR = "android.content.pm.action.CONFIRM_INSTALL"
    }
}
