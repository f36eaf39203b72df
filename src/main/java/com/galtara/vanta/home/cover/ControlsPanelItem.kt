/*
 * Draws grid cell i as a ControlTile for the control at that position.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class ControlsPanelItem(private val items: List<Any>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        with(scope) {
            // Every item must be a Control, or this cast throws ClassCastException.
            val control = items[i] as Control
            ControlTile(control)
        }
    }
}
