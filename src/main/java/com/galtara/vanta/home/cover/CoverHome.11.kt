/*
 * Draws a tappable playback progress bar with elapsed and total time labels, refreshing a local
 * position from the player every half second while it plays and seeking through HomeState on tap.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.MediaInfo
import com.galtara.vanta.home.VText
import kotlinx.coroutines.delay

@Composable
private fun Progress(m: MediaInfo, state: HomeState) {
    // Skips unknown durations and negative positions, which also keeps the divisions below away
    // from a zero duration.
    if (m.duration <= 0 || m.position < 0) return
    // Real progress: our own clock, synced to the player, and it only runs in between while it's actually playing.
    var pos by remember(m) { mutableLongStateOf(m.positionNow()) }
    LaunchedEffect(m) {
        while (m.playing) {
            pos = m.positionNow()
            delay(500)
        }
        // Final sync once the loop ends, so a paused position is shown exactly.
        pos = m.positionNow()
    }
    // Clamped so a clock past the end never overdraws; 90000 of 180000 gives 0.5.
    val frac = (pos.toFloat() / m.duration).coerceIn(0f, 1f)
    val accent = accentEdge
    androidx.compose.foundation.layout.Column(Modifier.fillMaxWidth()) {
        androidx.compose.foundation.Canvas(
            Modifier
                .fillMaxWidth()
                .height(14.dp)
                .pointerInput(m) {
                    // Maps tap x to milliseconds: x 150 on a 300 px bar of 180000 ms seeks to
                    // 90000.
                    detectTapGestures { o -> state.seekTo((o.x / size.width * m.duration).toLong()) }
                }
        ) {
            val y = size.height / 2f
            val w = 3.dp.toPx()
            // The dim full-width track is drawn first so the gradient fill covers it.
            drawLine(Color.White.copy(alpha = 0.12f), Offset(0f, y), Offset(size.width, y), w, StrokeCap.Round)
            drawLine(
                Brush.horizontalGradient(listOf(accent.copy(alpha = 0.5f), Color.White)),
                Offset(0f, y), Offset(size.width * frac, y), w, StrokeCap.Round
            )
            drawCircle(Color.White, 4.dp.toPx(), Offset(size.width * frac, y))
        }
        androidx.compose.foundation.layout.Row(Modifier.fillMaxWidth()) {
            VText(mmss(pos), 9.5.sp, VantaTokens.textDim, modifier = Modifier.weight(1f))
            VText(mmss(m.duration), 9.5.sp, VantaTokens.textDim)
        }
    }
}

private fun mmss(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    // 3725000 ms gives 3725 s, shown as 1:02:05; 65000 ms gives 1:05.
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, (s / 60) % 60, s % 60)
    else "%d:%02d".format(s / 60, s % 60)
}
