/*
 * Draws the cover screen's control tiles and its app grid as orbs with short labels. ControlTile
 * renders one Control, lighting the orb and recoloring glyph and label while the control is on,
 * and runs its onClick on tap. AppsPanel holds a local flag that swaps the three-column grid of
 * cover apps for AllApps until back or AllApps' callback clears it. Taps open an app through
 * HomeState, while holds put it into appActions.
 */
package com.galtara.vanta.home.cover

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press

/* ── 03  Instruments — the controls ──────────────────────────────────── */

private val CTRL = 48.dp   // orb size for controls and app tiles
/**
 * Glyph size inside a 48 dp orb, shared by control tiles and the trailing grip tile.
 */
private val GLY  = 19.dp

@Composable
private fun ControlTile(c: Control) {
    Column(
        press(Modifier, onTap = c.onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // One flag, c.on, drives the orb's lit state, the glyph color and the label color, so all
        // three switch together.
        Orb(size = CTRL, lit = c.on) {
            Glyph(
                c.glyph, GLY,
                if (c.on) Color.White else VantaTokens.text,
            )
        }
        Spacer(Modifier.height(4.dp))
        VText(c.label, 10.sp, if (c.on) accentEdge else VantaTokens.textDim, maxLines = 1)
    }
}

@Composable
private fun AppsPanel(s: HomeState) {
    // Held with remember, so the full list closes whenever AppsPanel leaves composition.
    var all by remember { mutableStateOf(false) }
    // Enabled only while the full list shows, so back otherwise passes to other handlers.
    BackHandler(enabled = all) { all = false }
    if (all) {
        // The early return keeps the grid from being composed under AllApps.
        AllApps(s) { all = false }
        return
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        VText("Apps", 15.sp, weight = FontWeight.Light, modifier = Modifier.padding(bottom = 8.dp))
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys must be unique, and none may equal "all", or the lazy grid throws on duplicate
            // keys.
            items(s.coverApps, key = { it.key }) { app ->
                Column(
                    press(Modifier, onTap = { s.openCover(app) }, onHold = { s.appActions.value = app }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Orb(size = CTRL) { AppMark(app, 19.dp) }
                    Spacer(Modifier.height(5.dp))
                    VText(app.label, 10.sp, maxLines = 1)
                }
            }
            // Added after every cover app, so the grip tile always sits last.
            item(key = "all") {
                Column(
                    press(Modifier, onTap = { all = true }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Orb(size = CTRL) { Glyph(Glyph.Grip, GLY) }
                    Spacer(Modifier.height(5.dp))
                    VText("All apps", 10.sp, maxLines = 1)
                }
            }
        }
    }
}
