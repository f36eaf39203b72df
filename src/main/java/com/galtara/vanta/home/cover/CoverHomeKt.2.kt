/*
 * Renders three private clock layouts (split, stacked and orbit) from a single epoch-millisecond
 * timestamp plus 12/24-hour and seconds flags. Each layout formats the time through hm and
 * optionally sec, then arranges the pieces with shared Vanta text components and the accent
 * colour. The orbit variant also works out dial fractions from a Calendar and hands them to a
 * canvas drawer.
 */
package com.galtara.vanta.home.cover

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.LiquidText
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.core.vantaSpring
import com.galtara.vanta.home.VText
import java.util.Calendar

/** Hours and minutes on one line, with the seconds optionally shown beside them. */
@Composable
private fun SplitClock(now: Long, is24: Boolean, showSec: Boolean) {
    // The pair's two parts are joined with a colon in one large text run.
    val time = hm(now, is24)
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
        LiquidText(
            "${time.first}:${time.second}",
            fontSize = 68.sp,
        )
        if (showSec) {
            // The row aligns to the bottom, and the 12.dp bottom padding lifts the small text off
            // the large digits' bottom edge.
            VText(
                sec(now),
                16.sp,
                accentEdge,
                weight = FontWeight.Light,
                modifier = Modifier.padding(start = 4.dp, bottom = 12.dp),
            )
        }
    }
}

@Composable
private fun StackClock(now: Long, is24: Boolean, showSec: Boolean) {
    val time = hm(now, is24)
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // A line height below the font size pulls the two stacked lines closer together.
        LiquidText(time.first, fontSize = 62.sp, lineHeight = 56.sp)
        VText(
            time.second,
            62.sp,
            accentEdge,
            weight = FontWeight.Thin,
            lineHeight = 56.sp,
        )
        if (showSec) {
            VText(
                sec(now),
                12.sp,
                VantaTokens.TextDim,
                letterSpacingSp = 2.sp,
            )
        }
    }
}

@Composable
private fun OrbitClock(now: Long, is24: Boolean, showSec: Boolean) {
    val accent = accentEdge
    // Calendar.getInstance uses the default time zone, so the fields follow local time.
    val cal = java.util.Calendar.getInstance().apply { timeInMillis = now }
    // At 10:15:30, min is 15 + 30/60 = 15.5.
    val min = cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) / 60f
    // HOUR runs 0–11, so 10:15:30 gives (10 + 15.5/60) / 12 ≈ 0.855 of a full turn.
    val hr = (cal.get(Calendar.HOUR) + min / 60f) / 12f
    // Kept as State so the canvas reads the animated value while drawing.
    val minAngle = animateFloatAsState(min / 60f, vantaSpring(), label = "minute")

    val time = hm(now, is24)
    Box(Modifier.size(132.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // hr is a plain float recomputed on each recomposition, but minAngle is passed as the
            // State itself.
            orbitClockDraw(hr, accent, showSec, now, minAngle, this)
        }
        VText(
            "${time.first}:${time.second}",
            30.sp,
            VantaTokens.Text,
            weight = FontWeight.Light,
            maxLines = 1,
        )
    }
}
