/*
 * Draws the cover home screen's pages and its ambient backdrop. CoverHomePage maps the string key
 * at the current pager index to a panel. On the clock page, two callbacks animate the pager to the
 * notifications or media page. CoverBackdrop paints radial glows in the accentEdge colour chosen
 * by a style string.
 */
package com.galtara.vanta.home.cover

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.home.HomeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Content of one pager page: the panel named by list[page]. */
@Composable
fun CoverHomePage(
    list: List<String>,
    state: HomeState,
    scope: CoroutineScope,
    pagerState: PagerState,
    page: Int,
) {
    Box(
        Modifier.fillMaxSize().padding(top = 8.dp, bottom = 18.dp, start = 14.dp, end = 14.dp),
    ) {
        // Unknown keys leave the page empty, and a page index outside the list throws.
        when (list[page]) {
            "clock" -> {
                // Targets are looked up by key, so reordering the list keeps the callbacks valid;
                // indexOf returns -1 when a key is absent.
                fun to(p: String) = scope.launch { pagerState.animateScrollToPage(list.indexOf(p)) }
                ClockPanel(state, { to("notifications") }, { to("media") })
            }
            "notifications" -> NotificationsPanel(state)
            "media" -> MediaPanel(state)
            "controls" -> ControlsPanel(state)
            "apps" -> AppsPanel(state)
            else -> {}
        }
    }
}

/** Ambient gradient backdrop; "aurora" slowly spins and breathes, "black" draws nothing. */
@Composable
private fun CoverBackdrop(style: String) {
    if (style == "black") return
    val base = accentEdge
    if (style == "aurora") {
        val t = rememberInfiniteTransition(label = "aurora")
        // Spin turns a full circle every 24 seconds and restarts; breathe swings between 0.85 and
        // 1.15 over 6 seconds and back.
        val spin by t.animateFloat(0f, 360f, infiniteRepeatable(tween(24_000, easing = LinearEasing)), label = "spin")
        val breathe by t.animateFloat(0.85f, 1.15f, infiniteRepeatable(tween(6_000), RepeatMode.Reverse), label = "breathe")
        Canvas(Modifier.fillMaxSize()) {
            // Sizing from the shorter side keeps the glows proportional; on a 400 by 800 canvas
            // the first radius ranges 204 to 276.
            val r = size.minDimension
            // Rotating about the centre makes both glows orbit together.
            rotate(spin, center) {
                drawCircle(
                    Brush.radialGradient(listOf(base.copy(alpha = 0.3f), Color.Transparent),
                        Offset(size.width * 0.3f, size.height * 0.25f), r * 0.6f * breathe),
                    r * 0.6f * breathe, Offset(size.width * 0.3f, size.height * 0.25f))
                // Dividing by breathe makes this glow shrink while the first grows, about 258 down
                // to 191 for r = 400.
                drawCircle(
                    Brush.radialGradient(listOf(VantaTokens.violet.copy(alpha = 0.22f), Color.Transparent),
                        Offset(size.width * 0.75f, size.height * 0.8f), r * 0.55f / breathe),
                    r * 0.55f / breathe, Offset(size.width * 0.75f, size.height * 0.8f))
            }
        }
    } else {
        // Any other style draws one still glow, centred horizontally and 30% down.
        Canvas(Modifier.fillMaxSize()) {
            drawCircle(
                Brush.radialGradient(listOf(base.copy(alpha = 0.2f), Color.Transparent),
                    Offset(size.width / 2f, size.height * 0.3f), size.minDimension * 0.7f),
                size.minDimension * 0.7f, Offset(size.width / 2f, size.height * 0.3f))
        }
    }
}
