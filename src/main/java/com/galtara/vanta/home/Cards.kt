/*
 * The feed's cards, as HomeScreen's Stream lays them out: the clock in three styles with an
 * optional greeting, the glance row's alarm and battery cards, ongoing-activity capsules, the
 * now-playing card, zo cards and the notification counts. Each is a plain glass card built from
 * VText, Glyph and vantaGlass; every tap goes to the callback the feed hands in.
 */
package com.galtara.vanta.home

import android.app.AlarmManager
import android.text.format.DateFormat
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.cover.mmss
import kotlinx.coroutines.delay
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Path data in Glyph's 24-unit box; AlarmCard draws it at 20dp and ClockFooter at 14dp, so the one
 * path serves both sizes.
 */
private const val ALARM_GLYPH = "M12 6a7 7 0 1 0 0 14 7 7 0 0 0 0-14zM12 9.5V13l2.2 1.5M4.5 5.5l3-2.5M19.5 5.5l-3-2.5"
/**
 * BatteryCard picks this path while battery.charging is true and BATTERY_GLYPH otherwise.
 */
private const val CHARGE_GLYPH = "M13 2.5L5 13.5h6l-1 8 8-11h-6z"
private const val BATTERY_GLYPH = "M4 8h14.5v8H4zM20.5 10.5v3"

/** A glass card with the feed's padding; clickable only when onClick is given. */
@Composable
private fun Card(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The modifier order matters: vantaGlass comes before padding, so the glass fills the whole
    // card while the content sits 16dp inside it.
    Column(
        modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.press(onClick = onClick) else Modifier)
            .vantaGlass(VantaTokens.radiusCard, tint = VantaTokens.frostChip)
            .padding(16.dp)
    ) { content() }
}

/** "07:05" or "7:05", following the device's 12/24-hour setting. */
@Composable
private fun clockText(time: Long): String =
    DateFormat.format(if (DateFormat.is24HourFormat(LocalContext.current)) "HH:mm" else "h:mm", Date(time)).toString()

/**
 * The skeleton asks for weekday, day and month name; getBestDateTimePattern orders them and adds
 * the separators the default locale uses.
 */
@Composable
private fun dateText(now: Long): String =
    DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEdMMMM"), Date(now)).toString()

/** Time left until [time]: "in 3h 20m", "in 45m", "now". */
private fun until(time: Long, now: Long): String {
    // Integer division truncates to whole minutes, e.g. 12_000_000 ms left is 200 minutes, which
    // reads "in 3h 20m".
    val min = (time - now) / 60_000
    return when {
        // Under a minute left gives 0, and an alarm already past gives a negative count; both read
        // "now".
        min < 1 -> "now"
        // For example, 45 minutes left reads "in 45m"; from 60 on, the hours split off.
        min < 60 -> "in ${min}m"
        else -> "in ${min / 60}h ${min % 60}m"
    }
}

/**
 * The countdown is worked out from the now the caller passes in, so it only moves when the caller
 * recomposes with a new time.
 */
@Composable
fun AlarmCard(alarm: AlarmManager.AlarmClockInfo, now: Long, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(modifier, onClick) {
        Glyph(ALARM_GLYPH, 20.dp, VantaTokens.edge)
        // The weighted spacer takes any height the modifier gives the card beyond its content,
        // pushing the time and countdown to the bottom.
        Spacer(Modifier.weight(1f))
        VText(clockText(alarm.triggerTime), 28.sp, weight = FontWeight.Light, maxLines = 1)
        VText(until(alarm.triggerTime, now), 12.sp, VantaTokens.textDim, maxLines = 1)
    }
}

@Composable
fun BatteryCard(battery: Battery, modifier: Modifier = Modifier) {
    Card(modifier) {
        // The charging check comes first: at 12% a charging battery is tinted ice, and only a
        // battery that is not charging turns danger at 15% or less.
        Glyph(if (battery.charging) CHARGE_GLYPH else BATTERY_GLYPH, 20.dp,
            if (battery.charging) VantaTokens.ice else if (battery.level <= 15) VantaTokens.danger else VantaTokens.edge)
        Spacer(Modifier.weight(1f))
        VText("${battery.level}%", 28.sp, weight = FontWeight.Light, maxLines = 1)
        VText(if (battery.charging) "charging" else "battery", 12.sp, VantaTokens.textDim, maxLines = 1)
        Spacer(Modifier.height(6.dp))
        Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(VantaTokens.edgeDim.copy(alpha = 0.4f))) {
            // The fill's width is the level as a fraction of the track, e.g. 42 gives 0.42; the
            // coerce keeps an out-of-range level within the track.
            Box(Modifier.fillMaxWidth(battery.level.coerceIn(0, 100) / 100f).height(3.dp).background(VantaTokens.edge))
        }
    }
}

/**
 * CapsuleView looks these up with getValue, which throws for a kind without an entry, so each kind
 * a capsule can carry needs a path here.
 */
private val CAPSULE_GLYPHS = mapOf(
    CapsuleKind.CALL to "M6.5 4h3l1.5 4-2 1.5a10 10 0 0 0 5.5 5.5l1.5-2 4 1.5v3a2 2 0 0 1-2 2A15 15 0 0 1 4.5 6a2 2 0 0 1 2-2z",
    CapsuleKind.NAVIGATION to "M12 3l7 18-7-4-7 4z",
    CapsuleKind.TIMER to "M12 7a7 7 0 1 0 0 14 7 7 0 0 0 0-14zM12 10v4l2.5 1.5M9.5 3h5",
    CapsuleKind.RECORDING to "M12 7a5 5 0 1 0 0 10 5 5 0 0 0 0-10z",
    CapsuleKind.PROGRESS to "M12 4v11M7.5 10.5L12 15l4.5-4.5M5 19.5h14",
)

/**
 * One ongoing activity as a pill: its glyph, title and text, and on the right a chronometer that
 * ticks each second from [now] (counting down to its base when asked) or the progress in percent.
 */
@Composable
fun CapsuleView(capsule: Capsule, now: Long, onClick: () -> Unit) {
    // t is the time the chronometer shows; it starts at now and is reset whenever now or the
    // capsule's chronoBase changes.
    var t by remember { mutableLongStateOf(now) }
    LaunchedEffect(now, capsule.chronoBase) {
        t = now
        // With no chronoBase the loop never runs and t just mirrors now; otherwise it runs until a
        // new key or leaving composition cancels the effect.
        while (capsule.chronoBase != null) {
            // Waits to the next whole second, e.g. 700ms when the clock reads x.300s, so the
            // displayed seconds change in step with the wall clock.
            delay(1000L - System.currentTimeMillis() % 1000L)
            t = System.currentTimeMillis()
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .press(onClick = onClick)
            .vantaGlass(VantaTokens.radiusOrb, tint = VantaTokens.frostChip)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Glyph(CAPSULE_GLYPHS.getValue(capsule.kind), 18.dp, VantaTokens.edge)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            VText(capsule.title, 14.sp, maxLines = 1)
            if (capsule.text.isNotBlank()) VText(capsule.text, 11.sp, VantaTokens.textDim, maxLines = 1)
        }
        val base = capsule.chronoBase
        val progress = capsule.progress
        when {
            // A chronometer wins over progress when a capsule has both; counting down passes base
            // minus t to mmss, counting up t minus base.
            base != null -> VText(mmss(if (capsule.countDown) base - t else t - base), 15.sp, VantaTokens.edge, maxLines = 1)
            // toInt truncates, so a progress of 0.375 shows "37%".
            progress != null -> VText("${(progress * 100).toInt()}%", 15.sp, VantaTokens.edge, maxLines = 1)
        }
    }
}

@Composable
fun NowPlayingCard(info: MediaInfo, onToggle: () -> Unit, onPrev: () -> Unit, onNext: () -> Unit) {
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The local lets the null check apply to the Image call; without art, a glass tile
            // with a note glyph stands in.
            val art = info.art
            if (art != null) Image(art, info.title, Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)), contentScale = ContentScale.Crop)
            else Box(Modifier.size(52.dp).vantaGlass(14.dp), contentAlignment = Alignment.Center) {
                Glyph("M9 17.5V6l10.5-2.5v11.5M9 17.5a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM19.5 15a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0z", 24.dp, VantaTokens.edge)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                VText(info.title, 15.sp, maxLines = 1)
                if (info.artist.isNotBlank()) VText(info.artist, 12.sp, VantaTokens.textDim, maxLines = 1)
            }
            // Previous and next get 36dp touch boxes; the middle toggle is larger at 40dp and
            // tinted with the accent.
            Box(Modifier.size(36.dp).press(onClick = onPrev), contentAlignment = Alignment.Center) { Glyph("M18 5.5l-9 6.5 9 6.5zM6 5.5v13", 16.dp) }
            Box(Modifier.size(40.dp).press(onClick = onToggle), contentAlignment = Alignment.Center) {
                // The toggle's glyph follows info.playing, so it changes as soon as the caller
                // passes new media info.
                Glyph(if (info.playing) "M8 5.5v13M16 5.5v13" else "M8 5.5v13l10-6.5z", 20.dp, VantaTokens.edge)
            }
            Box(Modifier.size(36.dp).press(onClick = onNext), contentAlignment = Alignment.Center) { Glyph("M6 5.5l9 6.5-9 6.5zM18 5.5v13", 16.dp) }
        }
    }
}

@Composable
fun ZoCardView(card: ZoCard, onClick: (() -> Unit)?) {
    // The card is clickable only when onClick is non-null; a card with a blank title and body
    // still shows as an empty padded glass card.
    Card(onClick = onClick) {
        if (card.title.isNotBlank()) VText(card.title, 15.sp, weight = FontWeight.Medium)
        if (card.body.isNotBlank()) VText(card.body, 13.sp, VantaTokens.textDim, lineHeight = 18.sp)
    }
}

@Composable
fun Greeting(now: Long) {
    // The hour is read in the default time zone; 5–11 is morning, 12–17 afternoon, 18–22 evening,
    // and 23 through 4 is night, e.g. 23:30 gives "Good night".
    val hour = Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.HOUR_OF_DAY)
    val part = when (hour) {
        in 5..11 -> "Good morning"
        in 12..17 -> "Good afternoon"
        in 18..22 -> "Good evening"
        else -> "Good night"
    }
    VText(part, 16.sp, VantaTokens.textDim, weight = FontWeight.Light)
}

/** The alarm and battery line under the clocks; the alarm part opens the alarm. */
@Composable
private fun ClockFooter(alarm: AlarmManager.AlarmClockInfo?, battery: Battery, onAlarmTap: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // The alarm part appears only when an alarm is set; the battery text always shows.
        if (alarm != null) Row(Modifier.press(onClick = onAlarmTap), verticalAlignment = Alignment.CenterVertically) {
            Glyph(ALARM_GLYPH, 14.dp, VantaTokens.edge)
            Spacer(Modifier.width(4.dp))
            VText(clockText(alarm.triggerTime), 13.sp, VantaTokens.textDim)
        }
        // For example, "84% · charging" while charging, or just "84%".
        VText("${battery.level}%${if (battery.charging) " · charging" else ""}", 13.sp, VantaTokens.textDim)
    }
}

@Composable
fun HeroClock(now: Long, alarm: AlarmManager.AlarmClockInfo?, battery: Battery, onClockTap: () -> Unit, onAlarmTap: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Only the big time is tappable; the date below it is not.
        VText(clockText(now), 84.sp, weight = FontWeight.Thin, maxLines = 1, modifier = Modifier.press(onClick = onClockTap))
        VText(dateText(now), 15.sp, VantaTokens.textDim, maxLines = 1)
        Spacer(Modifier.height(8.dp))
        ClockFooter(alarm, battery, onAlarmTap)
    }
}

@Composable
fun SplitClock(now: Long, alarm: AlarmManager.AlarmClockInfo?, battery: Battery, onClockTap: () -> Unit, onAlarmTap: () -> Unit) {
    // clockText's patterns always hold one colon, so "07:05" splits into "07" and "05", and the
    // 12-hour "7:05" into "7" and "05".
    val (h, m) = clockText(now).split(':')
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.press(onClick = onClockTap)) {
            // The line height sits just under the 72sp font so the stacked hour and minute stay
            // tight together.
            VText(h, 72.sp, weight = FontWeight.Thin, lineHeight = 70.sp, maxLines = 1)
            VText(m, 72.sp, VantaTokens.edge, weight = FontWeight.Thin, lineHeight = 70.sp, maxLines = 1)
        }
        Spacer(Modifier.width(18.dp))
        Column {
            VText(dateText(now), 15.sp, VantaTokens.textDim)
            Spacer(Modifier.height(8.dp))
            ClockFooter(alarm, battery, onAlarmTap)
        }
    }
}

@Composable
fun MinimalClock(now: Long, alarm: AlarmManager.AlarmClockInfo?, battery: Battery, onClockTap: () -> Unit, onAlarmTap: () -> Unit) {
    Column {
        VText(clockText(now), 34.sp, weight = FontWeight.Light, maxLines = 1, modifier = Modifier.press(onClick = onClockTap))
        VText(dateText(now), 13.sp, VantaTokens.textDim, maxLines = 1)
        Spacer(Modifier.height(6.dp))
        ClockFooter(alarm, battery, onAlarmTap)
    }
}

/** Each notifying app's icon with its count; the whole card opens the shade. */
@Composable
fun NotificationsCard(apps: List<NotifApp>, repo: AppRepository, onClick: () -> Unit) {
    // Icons are requested at the 28dp they are drawn at, in pixels, e.g. 84px at a density of 3.
    val px = with(LocalDensity.current) { 28.dp.roundToPx() }
    Card(onClick = onClick) {
        // The total counts every app's notifications, including apps beyond the six icons shown;
        // exactly one reads in the singular.
        val total = apps.sumOf { it.count }
        VText(if (total == 1) "1 notification" else "$total notifications", 13.sp, VantaTokens.textDim)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // At most six apps get an icon; each icon's cache key holds the package and the user's
            // hash, so one package under two users gets two entries.
            apps.take(6).forEach { app ->
                val icon = rememberIcon("n:${app.pkg}@${app.user.hashCode()}", px) { repo.notifIcon(app.pkg, app.user) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(28.dp).vantaGlass(9.dp), contentAlignment = Alignment.Center) {
                        // Until the icon loads, only the empty glass tile shows in its place.
                        if (icon != null) Image(icon, app.pkg, Modifier.size(28.dp).clip(RoundedCornerShape(9.dp)))
                    }
                    Spacer(Modifier.width(5.dp))
                    VText("${app.count}", 13.sp)
                }
            }
        }
    }
}
