/*
 * Fills a lazy list with one row per app in state.appList, showing its icon, its label and, when
 * its key appears in coverApps, a small accent glyph. A tap asks state to toggle the app on the
 * cover screen, and a long press asks it to launch the app.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.home.AppEntry
import com.galtara.vanta.home.AppIcon
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press

// App list rows for the cover home's all-apps view.

internal fun LazyListScope.addAppItems(state: HomeState) {
    // Keying by entry.key keeps each row's identity when appList reorders, and Compose rejects
    // duplicate keys, so keys must be unique.
    items(state.appList, key = { it.key }) { entry ->
        AppRow(entry, state)
    }
}

@Composable
internal fun AppRow(entry: AppEntry, state: HomeState) {
    // Marked when the app is already on the cover screen.
    val pinned = state.coverApps.any { it.key == entry.key }
    // Both lambdas stay the same instances across recompositions until state or entry changes.
    val onTap = remember(state, entry) { { state.toggleCoverApp(entry) } }
    val onLong = remember(state, entry) { { state.launch(entry) } }
    Row(
        press(Modifier.fillMaxWidth(), onTap, onLong)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(entry, 28.dp)
        Spacer(Modifier.width(10.dp))
        // The weight gives the label all leftover width, which pins the glyph to the right edge.
        VText(entry.label, 12.5.sp, modifier = Modifier.weight(1f), maxLines = 1)
        if (pinned) {
            Glyph(
                "M12 3.5l1.9 5.1 5.1 1.9-5.1 1.9L12 17.5l-1.9-5.1L5 10.5l5.1-1.9zM18.5 16l.8 2.2 2.2.8-2.2.8-.8 2.2-.8-2.2-2.2-.8 2.2-.8z",
                11.dp,
                accentEdge,
            )
        }
    }
}
