/*
 * Draws a row of page dots whose active dot springs wider, and keeps a clock value that either
 * ticks on whole-second boundaries or, when not ticking, never reads earlier than a given floor.
 */
package com.galtara.vanta.home.cover

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.core.vantaSpring
import com.galtara.vanta.core.VantaTokens

@Composable
private fun Dots(active: Int, count: Int, modifier: Modifier) {
    val accent = accentEdge
    Row(modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        repeat(count) { i ->
            val w by animateFloatAsState(if (i == active) 14f else 5f, vantaSpring(), label = "dot")
            Box(Modifier.width(w.dp).height(5.dp).clip(RoundedCornerShape(3.dp))
                .background(if (i == active) accent else VantaTokens.textDim.copy(alpha = .4f)))
        }
    }
}

@Composable
private fun rememberNow(floor: Long, seconds: Boolean): Long {
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Changing seconds or floor restarts this effect, which first refreshes now.
    LaunchedEffect(seconds, floor) {
        now.longValue = System.currentTimeMillis()
        while (seconds) {
            // Wait until the next whole second
            val delayMs = 1000L - (System.currentTimeMillis() % 1000L)
            kotlinx.coroutines.delay(delayMs)
            now.longValue = System.currentTimeMillis()
        }
    }
    // Without ticking, now only updates on restart, so floor lifts it: floor 5000 with now 4000
    // returns 5000.
    return if (seconds) now.longValue else maxOf(floor, now.longValue)
}
