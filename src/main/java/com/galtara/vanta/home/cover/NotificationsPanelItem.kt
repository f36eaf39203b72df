/*
 * Turns a fixed notification list plus shared HomeState into a per-index composable item callback
 * that hands drawing to NotifRow.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.NotifEntry

// Item content of the notifications lazy list: renders the entry at the given index.
class NotificationsPanelItem(
    private val items: List<NotifEntry>,
    private val state: HomeState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must lie in 0 until items.size, or indexing throws.
        val item = items[i]
        NotifRow(item, state)
    }
}
