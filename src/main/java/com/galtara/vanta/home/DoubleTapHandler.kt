/*
 * Watches a pointer area for double taps and runs the action chosen in the preferences: locking
 * the screen, toggling the torch or
 * expanding the notification shade.
 */
package com.galtara.vanta.home

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class DoubleTapHandler(
    private val prefs: HomePrefs,
    private val context: Context,
    private val state: HomeState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onDoubleTap = {
            when (prefs.doubleTap) {
                "sleep" -> lockScreen(context)
                "torch" -> state.toggleTorch()
                "notifications" -> Hidden.expandNotifications(context)
            }
        })
    }
}
