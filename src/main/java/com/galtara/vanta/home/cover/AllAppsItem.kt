/*
 * Draws list row i as an AppRow for that entry, passing the shared HomeState that every row uses.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galtara.vanta.home.AppEntry
import com.galtara.vanta.home.HomeState

class AllAppsItem(
    private val items: List<Any>,
    private val state: HomeState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            // Every item must be an AppEntry, or this cast throws ClassCastException.
            val entry = items[i] as AppEntry
            AppRow(entry, state)
        }
    }
}
