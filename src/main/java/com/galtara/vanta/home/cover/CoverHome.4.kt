/*
 * Draws the cover screen's orbit clock and its row of status chips. orbitClockCanvas paints
 * straight into a DrawScope from an hour fraction, a time in milliseconds and a progress State
 * that is read while drawing. StatusRow turns a HomeState into battery, alarm and focus chips,
 * each built by Chip as a glass pill with a glyph and a one-line label.
 */
package com.galtara.vanta.home.cover

import android.content.Intent
import android.provider.AlarmClock
import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press
import com.galtara.vanta.home.startSafely
import java.util.Date
import kotlin.math.cos
import kotlin.math.sin

// Draws the orbit clock: a faint full ring, the progress arc, twelve hour ticks and an optional seconds dot.
private fun DrawScope.orbitClockCanvas(
    hourFraction: Float,
    accent: Color,
    showSeconds: Boolean,
    nowMillis: Long,
    progress: State<Float>
) {
    // The ring is inset by a full stroke width, so the stroke, which is centred on the arc's
    // outline, stays inside the canvas and is not clipped.
    val sw = 5.dp.toPx()
    val pad = sw
    val arc = Size(size.width - pad * 2, size.height - pad * 2)
    drawArc(Color.White.copy(alpha = 0.08f), 0f, 360f, false,
        topLeft = Offset(pad, pad), size = arc, style = Stroke(sw))
    // drawArc measures 0° from three o'clock, so turning the canvas by -90° about its centre makes
    // the arc and its sweep gradient start at twelve o'clock.
    withTransform({ rotate(-90f, center) }) {
        // The progress value is read here, at draw time, and scaled to degrees: 0.25 sweeps 90°,
        // from twelve to three o'clock.
        drawArc(
            Brush.sweepGradient(0f to VantaTokens.violet, 0.6f to accent, 1f to Color.White),
            0f, progress.value * 360f, false,
            topLeft = Offset(pad, pad), size = arc,
            style = Stroke(sw, cap = StrokeCap.Round)
        )
    }
    // Ticks and the seconds dot use the smaller side, so they stay on a circle even on a canvas
    // that is not square.
    val radius = (size.minDimension / 2f) - pad
    val c = Offset(size.width / 2f, size.height / 2f)
    for (i in 0 until 12) {
        // Screen y grows downward, so i = 0 gives -90° (top) and i = 3 gives 0° (right), running
        // clockwise.
        val a = Math.toRadians(i * 30.0 - 90.0)
        val p = Offset(
            c.x + (radius - 12.dp.toPx()) * cos(a).toFloat(),
            c.y + (radius - 12.dp.toPx()) * sin(a).toFloat()
        )
        // The tick of the current hour is drawn larger and in the accent colour.
        val isHour = i == (12f * hourFraction).toInt() % 12
        // An hourFraction of 0.5 lights tick 6 at the bottom, and 1.0 gives 12, which % 12 wraps
        // to tick 0 at the top.
        drawCircle(
            if (isHour) accent else Color.White.copy(alpha = 0.25f),
            if (isHour) 2.6.dp.toPx() else 1.4.dp.toPx(), p
        )
    }
    if (showSeconds) {
        // For 45 s past the minute, the angle is 45/60·360 − 90 = 180°, which puts the dot on the
        // ring at nine o'clock.
        val sec = nowMillis / 1000L % 60L
        val a = Math.toRadians(sec / 60.0 * 360.0 - 90.0)
        val p = Offset(c.x + cos(a).toFloat() * radius, c.y + radius * sin(a).toFloat())
        drawCircle(Color.White, 2.dp.toPx(), p)
    }
}

@Composable
private fun StatusRow(state: HomeState) {
    val ctx = LocalContext.current
    // Follows the device's 12/24-hour setting, and only the alarm label uses it.
    val is24 = DateFormat.is24HourFormat(ctx)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        val b = state.battery
        // Charging overrides the low-battery colour, and when not charging a level of 15 or less
        // turns the chip red.
        Chip(
            if (b.charging) "M13 2.5L5 13.5h6l-1 8 8-11h-6z" else "M4 8h14.5v8H4zM20.5 10.5v3",
            "${b.level}%",
            if (b.charging) VantaTokens.ice else if (b.level <= 15) VantaTokens.danger else VantaTokens.text
        )
        // The alarm chip appears only when an alarm is set.
        state.alarm?.let { alarm ->
            val t = DateFormat.format(if (is24) "HH:mm" else "h:mm", Date(alarm.triggerTime)).toString()
            Chip("M12 6a7 7 0 1 0 0 14 7 7 0 0 0 0-14zM12 9.5V13l2.2 1.5M4.5 5.5l3-2.5M19.5 5.5l-3-2.5",
                t, VantaTokens.text, onClick = {
                    try { alarm.showIntent?.send() } catch (e: Exception) {
                        // This runs only when send throws. A null showIntent skips both the send
                        // and this fallback.
                        startSafely(ctx, Intent(AlarmClock.ACTION_SHOW_ALARMS))
                    }
                })
        }
        // The focus chip appears only while do-not-disturb is on.
        if (state.dnd)
            Chip("M19.5 14.5A8 8 0 0 1 9.5 4.5a8 8 0 1 0 10 10z", "Focus", VantaTokens.violet)
    }
}

@Composable
private fun Chip(icon: String, label: String, tint: Color, onClick: (() -> Unit)? = null) {
    // The press modifier is added only when onClick is given, so chips without one don't react to
    // touch.
    Row(
        Modifier
            .then(if (onClick != null) Modifier.press(onClick = onClick) else Modifier)
            .vantaGlass(VantaTokens.radiusOrb, fill = VantaTokens.frostChip)
            .padding(start = 7.dp, end = 9.dp, top = 4.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Glyph(icon, 12.dp, tint)
        VText(label, 11.sp, tint, maxLines = 1)
    }
}
