/*
 * Helpers for the cover home screen. The notification row wrappers pass icon lookup, open and
 * dismiss straight to the shared HomeState and its app list. The time label, empty placeholder and
 * artwork tile are small, stateless building blocks for the screen's rows and panels.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.MediaInfo
import com.galtara.vanta.home.NotifEntry
import com.galtara.vanta.home.VText

/**
 * Looks up the icon by both package and user, so the same app under two user profiles can resolve
 * separately.
 */
private fun notifRowIcon(state: HomeState, n: NotifEntry): android.graphics.drawable.Drawable? =
    state.apps.notifIcon(n.pkg, n.user)

private fun notifRowOpen(state: HomeState, n: NotifEntry) {
    state.openNotification(n)
}

private fun notifRowDismiss(state: HomeState, n: NotifEntry) {
    state.dismissNotification(n)
}

// Compact relative age of a timestamp: "now", minutes, hours or days.
private fun ago(ts: Long): String {
    // Integer division truncates to whole minutes, so 119 seconds counts as 1 minute.
    val min = (System.currentTimeMillis() - ts) / 60_000
    return when {
        // A timestamp in the future gives a negative count and also lands here as "now".
        min < 1 -> "now"
        min < 60 -> "${min}m"
        // Hours are truncated, not rounded: 135 minutes gives 135 / 60 = "2h", and 1439 minutes
        // still gives "23h".
        min < 1440 -> "${min / 60}h"
        else -> "${min / 1440}d"
    }
}

@Composable
private fun Empty(path: String, msg: String) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Draws an orb of 52 dp with the glyph at 22 dp inside it, centred above the message.
        Orb(size = 52.dp) {
            Glyph(path, size = 22.dp, tint = accentEdge)
        }
        Spacer(Modifier.height(12.dp))
        VText(msg, size = 13.sp, color = VantaTokens.textDim)
    }
}

@Composable
private fun Art(info: MediaInfo, size: androidx.compose.ui.unit.Dp, radius: androidx.compose.ui.unit.Dp) {
    val art = info.art
    // Real artwork is cropped to fill the square and clipped to the given corner radius.
    if (art != null) {
        Image(
            art, info.title, Modifier.size(size).clip(RoundedCornerShape(radius)),
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            Modifier.size(size).vantaGlass(shape = radius, tint = VantaTokens.frostChip),
            contentAlignment = Alignment.Center,
        ) {
            // The fallback glyph is scaled to half the tile: a 64 dp tile draws a 32 dp icon.
            Glyph(
                "M9 17.5V6l10.5-2.5v11.5M9 17.5a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM19.5 15a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM9 9.5l10.5-2.5",
                size = (size.value * 0.5f).dp, tint = accentEdge,
            )
        }
    }
}
