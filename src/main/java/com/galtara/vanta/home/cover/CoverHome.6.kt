/*
 * Renders a tappable strip of notification-source app icons from HomeState, where each icon is
 * loaded lazily through rememberIcon under a key built from package and user, and the whole strip
 * calls onOpen on press.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press
import com.galtara.vanta.home.rememberIcon

// Row of up to five notification app icons, followed by a "+N" count for the rest.
@Composable
private fun NotifIcons(state: HomeState, onOpen: () -> Unit) {
    // Converts 18dp to whole pixels for the current density, for example 36px at density 2.0; this
    // is the size passed to rememberIcon.
    val size = with(LocalDensity.current) { 18.dp.roundToPx() }
    Row(
        modifier = Modifier.press(onClick = onOpen).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        state.notifApps.take(5).forEach { na ->
            val key = "n:${na.pkg}@${na.user.hashCode()}"
            // Remembering the loader per state and entry hands rememberIcon the same lambda across
            // recompositions, and notifIcon runs only when it is invoked.
            val load = remember(state, na) { { state.apps.notifIcon(na.pkg, na.user) } }
            val icon = rememberIcon(key, size, load)
            Box(
                modifier = Modifier.size(24.dp).vantaGlass(cornerRadius = 12.dp, surface = VantaTokens.frostChip),
                contentAlignment = Alignment.Center,
            ) { if (icon != null) Image(icon, na.pkg, Modifier.size(14.dp)) }
        }
        // With eight notifying apps this shows five chips then "+3"; with five or fewer, no count
        // appears.
        if (state.notifApps.size > 5) VText("+${state.notifApps.size - 5}", 11.sp, VantaTokens.textDim)
    }
}
