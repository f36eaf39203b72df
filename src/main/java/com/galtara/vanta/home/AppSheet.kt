/*
 * Shows a bottom sheet of actions for a long-pressed app over a dimmed scrim. A single Animatable
 * drives both the scrim alpha and the sheet's slide. A local copy of the entry keeps the sheet
 * drawn while it slides out. Each action calls into HomeState (apps, cover apps or dock) and then
 * onDismiss. The dock row offers every slot in state.dock as a target for pinToDock.
 */
package com.galtara.vanta.home

import android.content.pm.ShortcutInfo
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring

// Long-press sheet over a dimmed scrim. A row of actions, then "pin to dock":
// pick a dock slot, empty or occupied.
@Composable
fun AppSheet(entry: AppEntry?, state: HomeState, onDismiss: () -> Unit) {
    // Lags behind entry. It is set before the opening animation and cleared only after the closing
    // animation finishes, so content stays visible while the sheet slides away.
    var shown by remember { mutableStateOf<AppEntry?>(null) }
    val anim = remember { Animatable(0f) }

    // Keyed on entry, so a new non-null entry replaces shown at once and animates toward 1 from
    // the current value. A null entry with nothing shown does nothing.
    LaunchedEffect(entry) {
        if (entry != null) {
            shown = entry
            anim.animateTo(1f, vantaSpring())
        } else if (shown != null) {
            anim.animateTo(0f, vantaSpring())
            shown = null
        }
    }

    // Emits nothing while no entry is shown.
    val active = shown ?: return

    // The scrim and the sheet share one interaction source, and neither draws a ripple.
    val source = remember { MutableInteractionSource() }
    val dockSlots = state.dock

    // OS-defined app shortcuts (launcher recipes the app exposes).
    val shortcuts = remember(active) { state.apps.shortcuts(active) }

    Box(
        Modifier
            .fillMaxSize()
            .drawBehind {
                // Clamping keeps spring overshoot from darkening past the target. For example,
                // anim 1.08 still gives alpha 0.65 rather than 0.702.
                drawRect(
                    Color.Black.copy(alpha = 0.65f * anim.value.coerceIn(0f, 1f)),
                )
            }
            .clickable(interactionSource = source, indication = null, onClick = onDismiss)
    ) {
        // The inner no-op clickable consumes taps on the sheet, so they never reach the scrim's
        // onDismiss.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(12.dp)
                .fillMaxWidth()
                .graphicsLayer {
                    // At anim 0 the sheet is pushed down by its own height plus 48dp, which puts
                    // it below the screen. At 1 the offset is zero.
                    translationY = (1f - anim.value) * (size.height + 48.dp.toPx())
                }
                .vantaGlass(VantaTokens.radiusSheet, alpha = 0.5f)
                .clickable(interactionSource = source, indication = null) { /* swallow */ }
                .padding(22.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppIcon(active, 52.dp)
                Spacer(Modifier.width(16.dp))
                Column {
                    VText(active.label, 20.sp, maxLines = 1)
                    VText(active.component.packageName, 12.sp, color = VantaTokens.textDim, maxLines = 1)
                }
            }

            Spacer(Modifier.height(16.dp))

            // App shortcuts, straight from the OS.
            shortcuts.forEach { sc ->
                ShortcutRow(sc, state) {
                    state.apps.startShortcut(sc)
                    onDismiss()
                }
            }
            // The divider appears only after a non-empty shortcut list.
            if (shortcuts.isNotEmpty()) Rule()

            if (state.foldable) {
                // Cover membership is matched by key, not by object identity.
                val isChosen = state.coverApps.any { it.key == active.key }
                SheetRow(
                    if (isChosen) "remove from cover" else "add to cover",
                ) { state.toggleCoverApp(active); onDismiss() }
            }
            SheetRow("app info") { state.apps.appInfo(active); onDismiss() }
            // Uninstall is offered only for apps that apps.isSystem reports as non-system.
            if (!state.apps.isSystem(active)) {
                SheetRow("uninstall", VantaTokens.danger) {
                    state.apps.uninstall(active); onDismiss()
                }
            }

            Rule()

            VText("PIN TO DOCK", 11.sp, VantaTokens.edge,
                weight = FontWeight.Medium, letterSpacing = 2.sp)
            Spacer(Modifier.height(12.dp))

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Each slot becomes a tap target that pins to index i, whether empty or occupied.
                // An empty slot shows its 1-based number, so index 0 reads "1".
                dockSlots.forEachIndexed { i, occupant ->
                    Box(Modifier.press(onClick = {
                        state.pinToDock(active, i)
                        onDismiss()
                    })) {
                        if (occupant != null) {
                            AppIcon(occupant, 48.dp)
                        } else {
                            GlassTile(48.dp, dim = true) {
                                VText("${i + 1}", 14.sp, color = VantaTokens.textDim)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A 1dp divider with 12dp of space above and below.
 */
@Composable
private fun Rule() {
    Box(
        Modifier
            .padding(vertical = 12.dp)
            .fillMaxWidth()
            .height(1.dp)
            .background(VantaTokens.edgeDim.copy(alpha = 0.35f))
    )
}

/**
 * The dot and the label share one color, so passing danger tints both.
 */
@Composable
private fun SheetRow(label: String, color: Color = VantaTokens.text, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .press(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(color)
        )
        Spacer(Modifier.width(14.dp))
        VText(label, 16.sp, color = color)
    }
}

@Composable
private fun ShortcutRow(sc: ShortcutInfo, state: HomeState,
                        onClick: () -> Unit) {
    // The icon is requested at 24dp converted to whole pixels for the current density.
    val size = with(LocalDensity.current) { 24.dp.roundToPx() }
    // The cache key combines package, shortcut id and the user handle's hash, so the same id under
    // another profile gets its own entry.
    val key = "s:${sc.`package`}/${sc.id}@${sc.userHandle.hashCode()}"
    val icon = rememberIcon(key, size) { state.apps.shortcutIcon(sc) }
    Row(
        Modifier
            .fillMaxWidth()
            .press(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GlassTile(36.dp) {
            // When no icon is returned, the tile is drawn empty.
            icon?.let {
                Image(it, null, Modifier.size(24.dp).clip(SquircleShape))
            }
        }
        Spacer(Modifier.width(14.dp))
        // The label falls back from the short label to the long label, then to an empty string.
        VText((sc.shortLabel ?: sc.longLabel ?: "").toString(), 16.sp, maxLines = 1)
    }
}
