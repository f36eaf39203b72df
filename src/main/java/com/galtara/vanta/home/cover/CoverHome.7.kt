/*
 * Draws the notifications panel on the home cover from the notifications held in HomeState. The
 * header offers a "clear" action only while some notification is clearable. Below it sits either
 * an empty-state icon with "All caught up" or a lazy list of notification cards. Each card plays
 * its entrance animation once it enters composition.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTheme
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VCol
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press
import com.galtara.vanta.home.vGlass

/** Notifications panel: header with an optional "clear" action, then the list or an empty state. */
@Composable
private fun NotificationsPanel(state: HomeState) {
        val notifs = state.notifs
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the title take the spare width, so "clear" sits at the right
                // edge.
                VText("Notifications", 15.sp, weight = FontWeight.Light, modifier = Modifier.weight(1f))
                if (notifs.any { it.clearable }) {
                    // The press hands every notification in the list to dismissNotification,
                    // clearable or not. Which ones are actually removed is left to that method.
                    VText("clear", 11.sp, color = accentEdge, modifier = Modifier.press { notifs.forEach { state.dismissNotification(it) } }.padding(4.dp))
                }
            }
            if (notifs.isEmpty()) Empty(
                "M4.5 5.5h15a1 1 0 0 1 1 1v9a1 1 0 0 1-1 1H10l-4.5 3.5V16.5h-1a1 1 0 0 1-1-1v-9a1 1 0 0 1 1-1zM8 11h.01M12 11h.01M16 11h.01",
                "All caught up"
            )
            else LazyColumn(contentPadding = PaddingValues(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying by the notification's key keeps each card's remembered state with its own
                // notification when the list changes.
                items(notifs, key = { it.key }) { n ->
                    // Entrance animation: the row starts shifted down, faded and scaled, then springs to rest.
                    val shown = remember { mutableStateOf(false) }
                    // This runs once after the card's first composition, so the first frame is
                    // drawn with shown still false.
                    LaunchedEffect(Unit) { shown.value = true }
                    // d is 1 on the first frame and 0 afterwards. With d = 1, the fade call gets
                    // 0f and the slide and scale calls get 0.001f. With d = 0, these swap. Because
                    // d is only ever 0 or 1, d * d equals d.
                    val d = if (shown.value) 0f else 1f
                    // graphicsLayer translation is in pixels, so the 30 dp offset is converted
                    // with the current density.
                    val slideDistance = with(LocalDensity.current) { 30.dp.toPx() }
                    val xFade = slideInfiniteSpring(0f, (1f - d) * 0.001f)
                    val xSlide = slideInfiniteSpring(slideDistance, d * d * 0.001f)
                    val xScale = slideInfiniteSpring(0.94f, d * d * 0.001f)
                    VCol(Modifier
                        .graphicsLayer { alpha = xFade; scaleX = xScale; scaleY = xScale; translationY = xSlide }
                        .vGlass(VantaTheme.buttons.shapes.container, VantaTheme.buttons.fill)
                        .padding(10.dp), gap = 2.dp) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The weighted app name takes the spare width and pushes the time to
                            // the right.
                            VText(n.app, 12.sp, stroke = 3f, weight = FontWeight.Light, modifier = Modifier.weight(1f))
                            VText(n.time, 10.sp, stroke = 3f)
                        }
                        VText(n.title, 12.sp, stroke = 4f, weight = FontWeight.Light)
                        // The body line is skipped when the text is empty and is capped at two
                        // lines.
                        if (n.text.isNotEmpty()) VText(n.text, 10.sp, stroke = 3f, maxLines = 2)
                    }
                }
            }
        }
}
