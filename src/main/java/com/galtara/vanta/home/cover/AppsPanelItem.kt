/*
 * Draws grid cell i as an AppTile with a 44dp icon. A tap launches the entry through HomeState,
 * and the cover action toggles whether it shows on the cover.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.galtara.vanta.home.AppEntry
import com.galtara.vanta.home.AppTile
import com.galtara.vanta.home.HomeState

class AppsPanelItem(
    private val items: List<Any>,
    private val state: HomeState
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        with(scope) {
            // The item at i must be an AppEntry, or the cast throws.
            val entry = items[i] as AppEntry
            // Keying remember on both state and entry keeps the same action objects across
            // recompositions and rebuilds them only when either one changes.
            val launch = remember(state, entry) { AppLaunchAction(state, entry) }
            val toggle = remember(state, entry) { AppToggleAction(state, entry) }
            AppTile(
                e = entry,
                onClick = launch,
                onLongClick = toggle,
                size = 44.dp,
            )
        }
    }
}
