/*
 * Renders the cover-screen clock panel, with a tappable clock in one of three styles, a date line,
 * a status row, an optional media card and notification icons, all read from HomeState. The chosen
 * style lives in local state seeded from the coverClock pref, and each tap writes it back through
 * setPref. Helpers split an epoch-millisecond time into hour, minute and second strings.
 */
package com.galtara.vanta.home.cover

import android.content.Intent
import android.text.format.DateFormat
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press
import com.galtara.vanta.home.startSafely
import java.util.Date
import java.util.Locale
import kotlin.collections.listOf

/**
 * The list order sets the tap cycle, and any stored value not in it falls back to "split".
 */
private val CLOCK_STYLES = listOf("split", "stack", "orbit")

@Composable
private fun ClockPanel(state: HomeState, onNotifClick: () -> Unit, onMediaClick: () -> Unit) {
    val ctx = LocalContext.current
    val p = state.prefs
    val now = rememberNow(state.now, p.coverSeconds)
    // Follows the device's 12/24-hour setting rather than a pref.
    val twenty4 = DateFormat.is24HourFormat(ctx)
    // Keyed on p.coverClock, so a changed pref discards the local choice and re-seeds it.
    val style = remember(p.coverClock) { mutableStateOf(p.coverClock.takeIf { it in CLOCK_STYLES } ?: "split") }

    // Date line only needs recomputing once per minute
    val date = remember(now / 60_000) {
        // The skeleton lets the locale decide the order and punctuation of weekday, day and month.
        DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEdMMM"), Date(now)).toString()
    }

    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.weight(1f))
        // Tap cycles through the clock styles, long press opens the alarms
        val onToggleClick = remember(style, state) { { style.value = CLOCK_STYLES[(CLOCK_STYLES.indexOf(clockStyle(style)) + 1) % CLOCK_STYLES.size]; state.setPref("cover.clock", clockStyle(style)) } }
        val onToggleLong = remember(ctx) { { ctx.startSafely(Intent(android.provider.AlarmClock.ACTION_SHOW_ALARMS)) } }
        // The tap handler wraps with modulo: from "orbit" at index 2, (2 + 1) % 3 = 0 returns to
        // "split".
        Box(Modifier.press(onToggleClick, onToggleLong), contentAlignment = Alignment.Center) {
            when (clockStyle(style)) {
                "stack" -> StackClock(now, twenty4, p.coverSeconds)
                "orbit" -> OrbitClock(now, twenty4, p.coverSeconds)
                else -> SplitClock(now, twenty4, p.coverSeconds)
            }
        }
        Spacer(Modifier.height(6.dp))
        VText(date, 12.sp, VantaTokens.textDim, maxLines = 1, letterSpacing = 1.5.sp)
        Spacer(Modifier.height(10.dp))
        StatusRow(state)
        Spacer(Modifier.weight(1f))
        // Copying into a local val allows the smart cast, so the card appears only while media is
        // non-null.
        val nowPlaying = state.media; if (nowPlaying != null) MiniMedia(nowPlaying, state, onMediaClick)
        if (state.notifApps.isNotEmpty()) { Spacer(Modifier.height(8.dp)); NotifIcons(state, onNotifClick) }
    }
}

private fun clockStyle(state: MutableState<String>) = state.value

private fun hm(now: Long, is24: Boolean): Pair<String, String> {
    val cal = java.util.Calendar.getInstance().apply { timeInMillis = now }
    // Maps hours 0 to 23 onto 1 to 12: (0 + 11) % 12 + 1 = 12 and (13 + 11) % 12 + 1 = 1.
    val hour = cal.get(java.util.Calendar.HOUR_OF_DAY).let { if (is24) it else (it + 11) % 12 + 1 }
    // Only 24-hour hours are zero-padded, while minutes always take two digits.
    return (if (is24) "%02d".format(hour) else hour.toString()) to "%02d".format(cal.get(java.util.Calendar.MINUTE))
}

/**
 * Seconds within the minute, taken from epoch millis: 125_000 / 1000 = 125, and 125 % 60 = 5 gives
 * "05".
 */
private fun sec(now: Long) = "%02d".format(now / 1000 % 60)
