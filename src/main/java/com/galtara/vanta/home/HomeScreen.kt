/*
 * Builds the launcher home screen: a feed of cards chosen and ordered by preferences, a pinned
 * dock, a drawer overlay that slides up over the feed, and a sheet for long-pressed apps. A
 * DrawerCtrl holds the drawer's progress in anim, from 0 (closed) to 1 (open). The feed's fade and
 * scale, the overlay's offset and fade, and the open flag all read that value, and the root box
 * passes the screen height to the controller. Vertical gestures go either to the drawer or to a
 * pull-down counter, which runs the preferred swipe-down action once the pull passes 72dp. Home
 * and back presses dismiss one layer at a time: first the sheet, then the drawer, then the feed's
 * scroll position.
 */
package com.galtara.vanta.home

import android.content.Context
import android.content.Intent
import android.provider.AlarmClock
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.galtara.vanta.core.BackdropSource
import com.galtara.vanta.core.LocalBackdrop
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.rememberLayerBackdrop
import com.galtara.vanta.core.vantaDepth
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring
import kotlinx.coroutines.launch

/**
 * Shared height of the alarm and battery cards, so the two halves of the glance row line up.
 */
private val CELL_H = 118.dp

@Composable
fun HomeScreen(state: HomeState) {
	val ctx = LocalContext.current
	val scope = rememberCoroutineScope()
	// Remembered once, so drawer progress survives recomposition and its animations run in this
	// composition's scope.
	val ctrl = remember { DrawerCtrl(scope) }
	val connection = remember(ctrl) { ctrl.connection(true) }
	val homeScroll = rememberScrollState()
	var sheet by remember { mutableStateOf<AppEntry?>(null) }
	// Derived state recomposes only when the 0.001 threshold is crossed, not on every animation
	// frame; a tiny leftover of progress still counts as closed.
	val open by remember { derivedStateOf { ctrl.anim.value > 0.001f } }
	val statusInset = WindowInsets.systemBars.union(WindowInsets.displayCutout)
	val backdrop = rememberLayerBackdrop()
	val prefs = state.prefs

	// pull distance past which a swipe-down on the home feed triggers the swipe-down action
	val pullThresholdPx = with(LocalDensity.current) { 72.dp.toPx() }
	val pull = remember { mutableFloatStateOf(0f) }
	var pullDist by pull
	// Keyed on the swipe-down preference, so the captured prefs are refreshed when that action
	// changes.
	val homePullConn = remember(prefs.swipeDown) {
		object : NestedScrollConnection {
			override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
				// Only leftover downward user scroll counts, meaning the feed is already at its
				// top, and only while the drawer is closed. This connection sits nearer the
				// scroller than the drawer's, so what it consumes never reaches the drawer.
				if (source == NestedScrollSource.UserInput && available.y > 0f && ctrl.anim.value <= 0.001f) {
					// Pulls add up across frames: three frames of 30px give 90px.
					pullDist += available.y; return Offset(0f, available.y)
				}
				return Offset.Zero
			}
			override suspend fun onPreFling(available: Velocity): Velocity {
				// At 72dp and density 2.75 the threshold is 198px. Returning zero velocity leaves
				// the fling itself untouched.
				if (pullDist > pullThresholdPx) swipeDown(prefs, ctx, ctrl)
				pullDist = 0f; return Velocity.Zero
			}
		}
	}
	// Handles drags on the outer column, outside the scrolling feed's own scroll handling.
	val dragState = rememberDraggableState { d ->
		// downward pull on the closed home feed accumulates; anything else drags the drawer
		if (!ctrl.dragging && ctrl.anim.value <= 0.001f && d > 0f) pullDist += d else ctrl.drag(d)
	}

	// home press: close the sheet, else the drawer, else scroll the feed back to the top
	val homeSignal = state.homeSignal
	// Keyed on the counter, so each home press relaunches this effect. A value of 0 means no press
	// has happened yet, so the first composition does nothing.
	LaunchedEffect(homeSignal) {
		if (state.homeSignal == 0) return@LaunchedEffect
		when {
			sheet != null -> sheet = null
			// Uses anim > 0 rather than the open threshold, so even a leftover sliver of progress
			// is closed instead of scrolling the feed.
			ctrl.anim.value > 0f -> ctrl.close()
			else -> homeScroll.animateScrollTo(0, vantaSpring())
		}
	}

	// Enabled only while a layer is showing, so otherwise back goes to the system.
	BackHandler(enabled = sheet != null || open) {
		if (sheet != null) sheet = null else ctrl.close()
	}

	// The height is floored at 1px, so a zero-size layout never gives the controller a zero
	// height.
	Box(
		Modifier
			.fillMaxSize()
			.onSizeChanged { ctrl.setHeight(it.height.toFloat().coerceAtLeast(1f)) },
		contentAlignment = Alignment.TopStart
	) {
		// snapshot the base UI as a shared backdrop for the drawer and sheet
		BackdropSource(backdrop, Modifier.fillMaxSize()) {
			// fades and scales down as the drawer slides up
			Column(
				Modifier
					.fillMaxSize()
					.graphicsLayer {
						// Clamped so overshoot from a spring cannot push alpha below zero or scale
						// the feed past its end size. At anim 0.5, alpha is 0.5 and scale is 0.97.
						val a = ctrl.anim.value.coerceIn(0f, 1f)
						alpha = 1f - a
						scaleX = 1f - a * 0.06f; scaleY = 1f - a * 0.06f
					}
					// Keying pointerInput on the preference rebuilds the detector when it changes.
					.pointerInput(prefs.doubleTap, DoubleTapHandler(prefs, ctx, state))
					.draggable(dragState, Orientation.Vertical, onDragStopped = PullReleaseHandler(pullThresholdPx, ctrl, pull, prefs, ctx))
					.windowInsetsPadding(statusInset)
			) {
				// the stream scrolls; the dock stays pinned below it
				Column(
					Modifier
						.weight(1f)
						.fillMaxWidth()
						.nestedScroll(connection)
						.nestedScroll(homePullConn)
						.verticalScroll(homeScroll)
						.padding(horizontal = 18.dp)
						.animateContentSize(vantaSpring()),
					verticalArrangement = Arrangement.spacedBy(14.dp)
				) { Spacer(Modifier.height(4.dp)); Stream(state); Spacer(Modifier.height(10.dp)) }
				// A long press on a dock tile opens that app's sheet.
				Dock(state) { sheet = it }
				Spacer(Modifier.height(18.dp))
			}
		}
		// expose the same backdrop to the overlays
		CompositionLocalProvider(LocalBackdrop provides backdrop) {
			// drawer slide + dim (sheet stays above)
			if (open) {
				Box(
					Modifier
						.fillMaxSize()
						.graphicsLayer {
							// At anim 0 the overlay sits 35% of the screen height lower; on a
							// 2000px screen that is 700px. It reaches 0 at anim 1.
							translationY = (1f - ctrl.anim.value) * size.height * 0.35f
							alpha = ctrl.anim.value.coerceIn(0f, 1f)
						}
						.background(VantaTokens.bg.copy(0.55f))
				) { Drawer(state, ctrl, { sheet = it }) { scope.launch(block = SnapClosedAfterDelay(ctrl)) } }
			}
			// Composed after the drawer so it draws above it. It is always called, with a null
			// entry when no sheet is shown.
			AppSheet(sheet, state) { sheet = null }
		}
	}
}

/**
 * Any value other than these two, including an empty one, does nothing.
 */
internal fun swipeDown(prefs: HomePrefs, ctx: Context, ctrl: DrawerCtrl) {
	when (prefs.swipeDown) {
		"notifications" -> Hidden.expandNotifications(ctx)
		"search" -> ctrl.open()
	}
}

@Composable
private fun Stream(state: HomeState) {
	val ctx = LocalContext.current
	val clockTap: () -> Unit = { ctx.startSafely(Intent(AlarmClock.ACTION_SHOW_ALARMS)) }
	// Sends the alarm's own show intent. If sending throws, it falls back to the system alarm
	// list. With no alarm or no intent, the tap does nothing.
	val alarmTap: () -> Unit = { try { state.alarm?.showIntent?.send() } catch (e: Exception) { ctx.startSafely(Intent(AlarmClock.ACTION_SHOW_ALARMS)) } }
	// Counts only the cards actually shown, so entrance staggering follows visible order. Hidden
	// cards such as empty capsules leave no gap.
	var idx = 0
	// Cards appear in the order of prefs.cards. Unknown keys are skipped, and a repeated key
	// renders its card again.
	for (k in state.prefs.cards) when (k) {
		"glance" -> Entrance(idx++) { Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) { state.alarm?.let { AlarmCard(it, state.now, alarmTap, Modifier.weight(1f).height(CELL_H)) }; BatteryCard(state.battery, Modifier.weight(1f).height(CELL_H)) } }
		"capsules" -> if (state.capsules.isNotEmpty()) Entrance(idx++) { Column(verticalArrangement = Arrangement.spacedBy(10.dp)) { state.capsules.forEach { cap -> CapsuleView(cap, state.now) { state.openCapsule(cap) } } } }
		"media" -> state.media?.let { np -> Entrance(idx++) { NowPlayingCard(np, state::togglePlay, state::previous, state::next) } }
		"zo" -> state.zoCards.forEach { card -> Entrance(idx++) { ZoCardView(card, card.url?.let { u -> { openUrl(ctx, u) } }) } }
		"clock" -> Entrance(idx++) { Column { Spacer(Modifier.height(if (state.prefs.clockStyle == "minimal") 10.dp else 22.dp)); if (state.prefs.greeting) Greeting(state.now); when (state.prefs.clockStyle) { "split" -> SplitClock(state.now, state.alarm, state.battery, clockTap, alarmTap); "minimal" -> MinimalClock(state.now, state.alarm, state.battery, clockTap, alarmTap); else -> HeroClock(state.now, state.alarm, state.battery, clockTap, alarmTap) }; Spacer(Modifier.height(if (state.prefs.clockStyle == "minimal") 12.dp else 24.dp)) } }
		"notifications" -> if (state.notifApps.isNotEmpty()) Entrance(idx++) { NotificationsCard(state.notifApps, state.apps) { Hidden.expandNotifications(ctx) } }
	}
}

@Composable
private fun Dock(state: HomeState, onLong: (AppEntry) -> Unit) {
	// A fixed entrance index, independent of how many feed cards were shown.
	Entrance(6) {
		Row(
			Modifier
				.padding(horizontal = if (state.dock.size > 4) 18.dp else 34.dp)
				.fillMaxWidth()
				.height(if (state.prefs.dockLabels) 100.dp else 84.dp)
				.vantaDepth(0.4f)
				.vantaGlass(VantaTokens.radiusOrb, alpha = 0.2f, tint = VantaTokens.frostSheet)
				.padding(horizontal = 16.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			// More than four slots shrink the icons to 50dp and narrow the outer padding, so the
			// row still fits.
			val sz = if (state.dock.size > 4) 50.dp else 58.dp
			// Empty slots become blank glass tiles of the same size, so SpaceBetween keeps the
			// other icons in their positions.
			state.dock.forEach { a ->
				if (a != null) AppTile(a, { state.launch(a) }, { onLong(a) }, size = sz, showLabel = state.prefs.dockLabels)
				else Box(Modifier.size(sz)) { GlassTile(sz, true) { Box(Modifier.fillMaxSize()) } }
			}
		}
	}
}
