package com.pelvino.phone

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/*
 * Stand-in for the device's audio output: Robolectric's own AudioTrack shadow counts every written frame as
 * played at once, so a track would end as soon as it starts. Use with
 * `@Config(shadows = [PacedShadowAudioTrack::class], instrumentedPackages = ["androidx.media3.common.util"])`
 * (media3's clock must read Robolectric's too).
 */
/** An AudioTrack that plays the written frames out at its sample rate against the fake clock. */
@Implements(AudioTrack::class)
class PacedShadowAudioTrack : ShadowAudioTrack() {
    @field:RealObject
    private lateinit var track: AudioTrack
    private var started = false
    private var playedFrames = 0L
    private var lastNanos = 0L

    private fun settle(): Long {
        val received = super.getPlaybackHeadPosition().toLong()
        val now = SystemClock.elapsedRealtimeNanos()
        val state = track.playState
        if (started && (state == AudioTrack.PLAYSTATE_PLAYING || state == AudioTrack.PLAYSTATE_STOPPED)) {
            val rate = track.sampleRate.takeIf { it > 0 } ?: track.format.sampleRate
            playedFrames = minOf(received, playedFrames + (now - lastNanos) * rate / 1_000_000_000L)
        }
        lastNanos = now
        return playedFrames
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = settle().toInt()

    @Implementation
    override fun play() {
        settle()
        super.play()
        started = true
        lastNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedFrames = 0
        started = false
    }
}
