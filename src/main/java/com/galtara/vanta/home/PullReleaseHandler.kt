/*
 * Ends a pull gesture by checking the pull distance against the pixel threshold, resetting it,
 * then passing the fling velocity to the drawer.
 */
package com.galtara.vanta.home

import android.content.Context
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

internal class PullReleaseHandler(
    private val pullPx: Float,
    private val ctrl: DrawerCtrl,
    private val pulled: MutableFloatState,
    private val prefs: HomePrefs,
    private val context: Context,
) : suspend (CoroutineScope, Float) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, velocity: Float) {
        // A pull beyond the threshold triggers the swipe-down action
        val pullDistance = pulled.floatValue
        // The comparison is strict, so a pull of exactly 120f against a threshold of 120f does not
        // trigger.
        if (pullDistance > pullPx) {
            swipeDown(prefs, context, ctrl)
        }
        pulled.floatValue = 0f
        ctrl.release(velocity)
    }
}
