/*
 * Draws the cover home screen as a horizontal pager whose pages come from the cover-panel
 * preference, laid over a backdrop and rescaled to the screen's short side. Panels link to each
 * other through goTo, which scrolls the shared pager state using the remembered coroutine scope.
 * The panel list, clock style, double-tap action and home signal all come from HomeState.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.home.HomeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import kotlin.ranges.coerceIn

// ── Cover home ──────────────────────────────────────────────────────────
// Pager of cover panels over the backdrop, with page dots and a double-tap
// handler. A non-zero home signal scrolls the pager back to the first page.
private const val DESIGN_DP = 250

private val CLOCK_STYLES = listOf("split", "stack", "orbit")

@Composable
fun CoverHome(state: HomeState) {
  val context = LocalContext.current
  val prefs = state.prefs
  // An empty preference falls back to a lone clock panel, so the pager always has at least one
  // page. The list is rebuilt only when the preference changes.
  val panels = remember(prefs.coverPanels) { prefs.coverPanels.ifEmpty { listOf("clock") } }
  val pager = rememberPagerState(pageCount = { panels.size })
  val scope = rememberCoroutineScope()

  fun goTo(panels: List<String>, scope: CoroutineScope, pager: PagerState, key: String) {
    // A key missing from the list does nothing; for example, asking for "days" when only clock and
    // media are shown leaves the pager where it is.
    val idx = panels.indexOf(key).takeIf { it >= 0 } ?: return
    scope.launch { pager.animateScrollToPage(idx) }
  }

  // Runs again on every change of the signal. A zero value is skipped, so the starting signal
  // never moves the pager.
  LaunchedEffect(state.homeSignal) {
    if (state.homeSignal != 0) pager.animateScrollToPage(0)
  }
  BoxWithConstraints(
    modifier = Modifier.fillMaxSize().background(VantaTokens.bg)
  ) {
    // Scale the density relative to a DESIGN_DP-sized layout, capping the font scale.
    val s = (minOf(maxWidth, maxHeight) / DESIGN_DP.dp).coerceIn(0.85f, 1.6f)
    // Read outside the provider, so the scale multiplies the real density rather than compounding.
    // For example, a 400dp short side gives 1.6 (the cap), while 200dp gives 0.8, which is raised
    // to 0.85.
    val base = LocalDensity.current
    CompositionLocalProvider(
      LocalDensity provides Density(base.density * s, base.fontScale.coerceAtMost(1.15f))
    ) {
      CoverBackdrop(prefs.coverBackground)
      Box(
        Modifier
          .fillMaxSize()
          .pointerInput(prefs.coverDoubleTap) {
            // Keyed on the action so that a changed setting restarts detection. The detector sits
            // before the inset padding, so double taps register across the full screen, bars
            // included.
            detectTapGestures(
              onDoubleTap = {
                com.galtara.vanta.home.runCoverTapAction(prefs.coverDoubleTap, context, state)
              }
            )
          }
          .windowInsetsPadding(
            WindowInsets.displayCutout.union(WindowInsets.systemBars)
          )
      ) {
        // Each page is keyed by its panel name rather than its index.
        HorizontalPager(
          state = pager,
          modifier = Modifier.fillMaxSize(),
          key = { panels[it] },
        ) { page ->
          Box(Modifier.fillMaxSize()) {
            // Any other name, including "clock", shows the clock. An out-of-range style index
            // falls back to "split".
            when (panels[page]) {
              "media" -> MediaPanel(state, onMetaClick = { goTo(panels, scope, pager, "meta") })
              "days" -> DaysPanel(state, scope, pager)
              "meta" -> MetaPanel(
                state,
                showTimeLabelInHeader = "clock" in panels,
                onMetaClick = { goTo(panels, scope, pager, "meta") },
                onDaysClick = { goTo(panels, scope, pager, "days") },
              )
              else -> ClockPanel(
                state = state,
                style = CLOCK_STYLES.getOrElse(state.prefs.coverClockStyle) { CLOCK_STYLES[0] },
                country = state.prefs.coverNotable,
                onMetaClick = { goTo(panels, scope, pager, "meta") },
                onDaysClick = { goTo(panels, scope, pager, "days") },
              )
            }
          }
        }
        // Declared after the pager so the dots draw on top of it.
        if (panels.size > 1) Dots(pager.currentPage, panels.size, Modifier.align(Alignment.BottomCenter).padding(bottom = 6.dp))
      }
    }
  }
}
