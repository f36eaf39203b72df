/*
 * Watches for double taps on the cover and acts on the coverDoubleTap preference: "sleep" locks
 * the screen through the context, and "torch" toggles the torch through HomeState.
 */
package com.galtara.vanta.home.cover

import android.content.Context

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galtara.vanta.home.HomePrefs
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.lockScreen

internal class CoverHomeTapHandler(
    private val prefs: HomePrefs,
    private val context: Context,
    private val state: HomeState
) :
    PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = {
                when (prefs.coverDoubleTap) {
                    "sleep" -> lockScreen(context)
                    "torch" -> state.toggleTorch()
                }
            }
        )
    }
}
