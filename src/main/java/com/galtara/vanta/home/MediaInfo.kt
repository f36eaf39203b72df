/*
 * Holds a now-playing snapshot and estimates the live playback position from the last reported
 * position, timestamp and speed.
 */
package com.galtara.vanta.home

import android.media.session.MediaController
import android.os.SystemClock
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Now-playing snapshot. [positionAt]/[speed] let the current position be
 * extrapolated from [position]; a negative [position] means it is unknown.
 */
data class MediaInfo(
    val title: String,
    val artist: String,
    val art: ImageBitmap?,
    val playing: Boolean,
    val controller: MediaController,
    val position: Long = -1L,
    val positionAt: Long = 0L,
    val speed: Float = 1f,
    val duration: Long = -1L,
) {
    /** Best-effort current position, ms. */
    fun positionNow(): Long {
        val base = position
        if (base < 0) return -1L
        // Paused playback doesn't advance, so the stored position is returned unchanged.
        if (!playing) return base
        // Adds the ms elapsed since positionAt, scaled by speed; e.g. base 10000, 2000 ms later at
        // speed 1.5 gives 13000.
        return base + ((SystemClock.elapsedRealtime() - positionAt) * speed).toLong()
    }
}
