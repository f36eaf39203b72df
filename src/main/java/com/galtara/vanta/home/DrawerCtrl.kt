/*
 * Drives the app drawer's progress: anim runs from 0 (closed) to 1 (open), one unit being the
 * screen height. A drag moves it with the finger (up opens), a release flings it to whichever end
 * the velocity or, failing a fling, the nearer half points at. The nested-scroll connection hands
 * the feed's leftover upward scroll (home) or the grid's leftover downward scroll (drawer) to the
 * same drag, so the drawer follows a scroll that runs past the end of either list.
 */
package com.galtara.vanta.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import com.galtara.vanta.core.vantaSpring
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.math.abs

class DrawerCtrl(private val scope: CoroutineScope) {
    val anim: Animatable<Float, AnimationVector1D> = Animatable(0f)

    /** True from the first drag until the release. */
    var dragging by mutableStateOf(false); private set

    private var height = 1f
    // The drag's own position, so several deltas within one frame add up before anim catches up.
    private var pos = 0f

    fun setHeight(px: Float) { height = px }

    /** Open, or on its way there. */
    fun isOpen(): Boolean = anim.targetValue > 0.5f

    fun drag(delta: Float) {
        if (!dragging) { dragging = true; pos = anim.value }
        pos = (pos - delta / height).coerceIn(0f, 1f)
        val to = pos
        scope.launch(start = CoroutineStart.UNDISPATCHED) { anim.snapTo(to) }
    }

    /** Velocity in px/s, positive downwards; a fling faster than FLING px/s decides the end. */
    suspend fun release(velocity: Float) {
        if (!dragging) return
        dragging = false
        val target = when {
            velocity < -FLING -> 1f
            velocity > FLING -> 0f
            else -> if (anim.value > 0.5f) 1f else 0f
        }
        anim.animateTo(target, vantaSpring(), initialVelocity = -velocity / height)
    }

    fun open() { settle(1f) }
    fun close() { settle(0f) }

    suspend fun snapClosed() { dragging = false; anim.snapTo(0f) }

    private fun settle(target: Float) {
        dragging = false
        scope.launch { anim.animateTo(target, vantaSpring()) }
    }

    fun connection(home: Boolean): NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Once the drawer is moving, the whole scroll goes to it until the finger lifts.
            if (!dragging || source != NestedScrollSource.UserInput) return Offset.Zero
            drag(available.y)
            return Offset(0f, available.y)
        }

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
            // Home passes on scroll past the feed's end (upwards), the drawer scroll past its top.
            val toward = if (home) available.y < 0f else available.y > 0f
            if (source != NestedScrollSource.UserInput || !toward || abs(available.y) < 0.5f) return Offset.Zero
            drag(available.y)
            return Offset(0f, available.y)
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            if (!dragging) return Velocity.Zero
            release(available.y)
            return available
        }
    }

    private companion object {
        const val FLING = 1200f
    }
}
