package com.pelvino.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Playback against Robolectric's fake clock. With its own AudioTrack shadow every written frame counts as
 * played at once (the position jumps to the end); the phone's [com.pelvino.phone.PacedShadowAudioTrack] plays them
 * out at the sample rate.
 * Use with `@Config(shadows = [PacedShadowAudioTrack::class], instrumentedPackages = ["androidx.media3.common.util"])`
 * (media3's clock must read the fake one too).
 */
object Reproducao {
    /** Moves the fake clock [ms] forward in [stepMs] steps, running the main and the player's playback loopers. */
    fun pump(playback: Looper, ms: Long, stepMs: Long = 10) {
        repeat((ms / stepMs).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            shadowOf(playback).idle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Pumps until [done] or [maxRealMs] of real time (loading runs on real threads). */
    fun until(playback: Looper, maxRealMs: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + maxRealMs
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            pump(playback, 10)
            Thread.sleep(1)
        }
        return done()
    }
}
