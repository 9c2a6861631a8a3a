package com.pelvino.app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.pelvino.app.player.PlaybackService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The host's part in the media session, which Robolectric doesn't play by itself: creates
 * PlaybackService and hands its binder out for the intent media3's controller binds with.
 */
class ServiceHost : ExternalResource() {
    private lateinit var service: ServiceController<PlaybackService>

    /** The service's own player (its playback looper is what [Reproducao] idles). */
    val player: ExoPlayer get() = service.get().sessions.first().player as ExoPlayer

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = ComponentName(app, PlaybackService::class.java)
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
        service = Robolectric.buildService(PlaybackService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.get().onBind(intent))
    }

    override fun after() {
        service.destroy()
    }
}
