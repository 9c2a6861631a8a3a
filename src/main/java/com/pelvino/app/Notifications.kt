/*
 * Registers the app's two notification channels, one for downloads in progress and one for
 * finished downloads.
 */
package com.pelvino.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object Notifications {
    /**
     * These ids must match the ones used when posting notifications, or the notifications have no
     * channel.
     */
    const val CH_DOWNLOADS = "downloads"
    const val CH_DONE = "downloads_done"

    fun createChannels(context: Context) {
        // The !! throws if the system returns no NotificationManager.
        val mgr = context.getSystemService(NotificationManager::class.java)!!
        // Canal dos downloads em andamento — sem badge no ícone.
        mgr.createNotificationChannel(
            NotificationChannel(CH_DOWNLOADS, "Downloads em andamento", NotificationManager.IMPORTANCE_LOW)
                .apply { setShowBadge(false) }
        )
        // Uses default importance, so finished-download notices rank above the low-importance
        // progress channel.
        mgr.createNotificationChannel(
            NotificationChannel(CH_DONE, "Downloads concluídos", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}
