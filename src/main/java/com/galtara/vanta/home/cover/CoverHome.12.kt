/*
 * Draws two panels for the cover home screen: a three-column grid of quick controls and a
 * two-column grid of boot actions. ControlsPanel reads everything from a HomeState: battery,
 * ringer, torch and do-not-disturb flags. It turns them into Control entries, and Toggle renders
 * each one. Taps either call back into HomeState or launch a system screen through startSafely.
 * ActionsPanel lists every BootAction. Tapping one fires an event on HealthBus, and its bottom row
 * pushes a Cover destination onto the navigation back stack.
 */
package com.galtara.vanta.home.cover

import android.content.Intent
import android.provider.MediaStore
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation3.runtime.NavKey
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.startSafely

/**
 * Holds no state of its own apart from the interaction sources remembered per cell. What it shows
 * changes only when the HomeState values it reads change and recompose it.
 */
@Composable
private fun ControlsPanel(state: HomeState) {
    val context = LocalContext.current
    val battery = state.battery
    // Ringer: 0 = silent, 1 = vibrate, anything else = sound.
    val (ringPath, ringLabel) = when (state.ringer) {
        // Each branch yields the glyph path data and its label as one pair, destructured above, so
        // the icon and label always switch together.
        0 -> "M4.5 9.5h3l4.5-4v13l-4.5-4h-3zM16 9.5l5 5M21 9.5l-5 5" to "Silent"
        1 -> "M8.5 4.5h7v15h-7zM5 8v8M19 8v8M2.5 10v4M21.5 10v4" to "Vibrate"
        else -> "M4.5 9.5h3l4.5-4v13l-4.5-4h-3zM16 9a4.5 4.5 0 0 1 0 6M18.8 6.5a8 8 0 0 1 0 11" to "Sound"
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            VText("Controls", 15.sp, fontWeight = FontWeight.Light, modifier = Modifier.weight(1f))
            // With level 80 and charging it shows "80% · charging" in ice; without charging it
            // shows "80%" in the dim colour.
            VText(
                text = if (battery.charging) "${battery.level}% · charging" else "${battery.level}%",
                size = 11.sp,
                color = if (battery.charging) VantaTokens.ice else VantaTokens.textDim,
            )
        }
        // Rebuilt on every recomposition. List order is grid order, filled row by row three at a
        // time. When the device has no torch, the entry is skipped and every later control moves
        // up one slot.
        val controls =
            buildList {
                if (state.hasTorch) {
                    add(
                        Control(
                            path = "M8 3.5h8v4l-2 3v10h-4v-10l-2-3zM8 7.5h8M12 13v2",
                            label = "Torch",
                            active = state.torch,
                            onClick = { state.toggleTorch() },
                        )
                    )
                }
                add(
                    Control(
                        path = "M19.5 14.5A8 8 0 0 1 9.5 4.5a8 8 0 1 0 10 10z",
                        label = "Focus",
                        active = state.dnd,
                        onClick = { state.toggleDnd() },
                    )
                )
                // Positional arguments follow Control's path, label, active, onClick order. The
                // cell is highlighted only when ringer is exactly 2, so a value such as 3 shows
                // the Sound glyph and label without the highlight.
                add(Control(ringPath, ringLabel, state.ringer == 2, { state.cycleRinger() }))
                // Internet, Bluetooth and Camera always pass active = false because their state
                // isn't tracked here. A tap only hands an intent to startSafely with the current
                // context.
                add(
                    Control(
                        path = "M3 9.5a13 13 0 0 1 18 0M6 12.8a8.5 8.5 0 0 1 12 0M9 16a4 4 0 0 1 6 0M12 19.2h.01",
                        label = "Internet",
                        active = false,
                        onClick = { context.startSafely(Intent("android.settings.panel.action.INTERNET_CONNECTIVITY")) },
                    )
                )
                add(
                    Control(
                        path = "M7 7.5l10 9-5 4.5v-18l5 4.5-10 9",
                        label = "Bluetooth",
                        active = false,
                        onClick = { context.startSafely(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) },
                    )
                )
                add(
                    Control(
                        path = "M4 8.5h3.5L9.3 6h5.4l1.8 2.5H20a.5.5 0 0 1 .5.5v9.5a.5.5 0 0 1-.5.5H4a.5.5 0 0 1-.5-.5V9a.5.5 0 0 1 .5-.5zM12 10.2a3.3 3.3 0 1 0 0 6.6 3.3 3.3 0 0 0 0-6.6z",
                        label = "Camera",
                        active = false,
                        onClick = { context.startSafely(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)) },
                    )
                )
            }
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Keys are the labels, so labels must stay unique, since lazy grids reject duplicate
            // keys. Because the ringer label changes with its mode, a ringer change gives that
            // cell a new key rather than updating the old one.
            items(controls, key = { it.label }) { control ->
                Toggle(control.path, control.label, control.active) { control.onClick() }
            }
        }
    }
}

/**
 * Modifier order matters here. The outer 4dp padding sits outside the border and tap area, while
 * the 9dp padding is inside both. With indication set to null there is no ripple, so the active
 * colours are the only visual feedback.
 */
@Composable
private fun Toggle(iconPath: String, label: String, active: Boolean, onClick: () -> Unit) =
    Column(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .border(1.dp, VantaTokens.line, RoundedCornerShape(8.dp))
            .background(if (active) VantaTokens.ice else Color.Transparent)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        VGlyph(iconPath, 16.dp, if (active) VantaTokens.deep else VantaTokens.text)
        VText(label, 10.5.sp, color = if (active) VantaTokens.deep else VantaTokens.textDim, modifier = Modifier.padding(top = 4.dp))
    }

/**
 * Takes the back stack itself rather than a callback, and pushes onto it from the bottom row.
 */
@Composable
private fun ActionsPanel(navigator: androidx.navigation3.runtime.NavBackStack<NavKey>) {
    Column(Modifier.fillMaxSize()) {
        VText("Actions", 15.sp, fontWeight = FontWeight.Light, modifier = Modifier.padding(bottom = 10.dp))
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One cell per BootAction constant in declaration order, two per row, keyed by the
            // enum name, which is unique. A tap only fires a Boot event on HealthBus; nothing here
            // waits for or reads a result.
            items(BootAction.entries.toList(), key = { it.name }) { action ->
                Row(
                    modifier = Modifier
                        .border(1.dp, VantaTokens.line, RoundedCornerShape(8.dp))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { HealthBus.fire(HealthEvent.Boot(action)) }
                        .padding(horizontal = 11.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The glyph path comes from boot_0d7 for this action, and maxLines keeps the
                    // label to a single line.
                    VGlyph(boot_0d7(action), 15.dp, VantaTokens.ice)
                    VText(
                        action.label,
                        11.sp,
                        color = VantaTokens.text,
                        modifier = Modifier.padding(start = 6.dp),
                        maxLines = 1,
                    )
                }
            }
        }
        VText(
            text = "States fire the real actions — service calls go out on open, if the phone allows it.",
            size = 10.5.sp,
            color = VantaTokens.textFaint,
            modifier = Modifier.padding(top = 8.dp),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp)
                .border(1.dp, VantaTokens.line, RoundedCornerShape(8.dp))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    // Pushes a Cover destination built by VStates.of with OFF_PROMPT, a code
                    // length of 4 and the error flag off. This screen stays beneath it on the back
                    // stack.
                    navigator.push(VantaDest.Cover(VStates.of(VantaCover.OFF_PROMPT, codeLen = 4, error = false)))
                }
                .padding(horizontal = 11.dp, vertical = 9.dp),
        ) {
            VText("⌾  enter safe mode →   (demo)", 11.sp, color = VantaTokens.textDim)
        }
    }
}
