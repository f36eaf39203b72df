/*
 * The cover screen: every piece of the home cover in one file. CoverHome lays a pager of the panels
 * named in cover.panels over the backdrop, with page dots, a double-tap action and a home press
 * that returns to the first page; CoverHomePage draws each page's panel (clock, notifications,
 * media, controls, apps) and the helpers below draw their parts.
 */
package com.galtara.vanta.home.cover

import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings
import android.text.format.DateFormat
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring
import com.galtara.vanta.home.AppEntry
import com.galtara.vanta.home.AppIcon
import com.galtara.vanta.home.Entrance
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.MediaInfo
import com.galtara.vanta.home.NotifEntry
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press
import com.galtara.vanta.home.rememberIcon
import com.galtara.vanta.home.startSafely
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/*
 * Draws the cover home screen's pages and its ambient backdrop. CoverHomePage maps the string key
 * at the current pager index to a panel. On the clock page, two callbacks animate the pager to the
 * notifications or media page. CoverBackdrop paints radial glows in the accentEdge colour chosen
 * by a style string.
 */
/** Content of one pager page: the panel named by list[page]. */
@Composable
fun CoverHomePage(
    list: List<String>,
    state: HomeState,
    scope: CoroutineScope,
    pagerState: PagerState,
    page: Int,
) {
    Box(
        Modifier.fillMaxSize().padding(top = 8.dp, bottom = 18.dp, start = 14.dp, end = 14.dp),
    ) {
        // Unknown keys leave the page empty, and a page index outside the list throws.
        when (list[page]) {
            "clock" -> {
                // Targets are looked up by key, so reordering the list keeps the callbacks valid;
                // indexOf returns -1 when a key is absent.
                fun to(p: String) = scope.launch { pagerState.animateScrollToPage(list.indexOf(p)) }
                ClockPanel(state, { to("notifications") }, { to("media") })
            }
            "notifications" -> NotificationsPanel(state)
            "media" -> MediaPanel(state)
            "controls" -> ControlsPanel(state)
            "apps" -> AppsPanel(state)
            else -> {}
        }
    }
}

/** Ambient gradient backdrop; "aurora" slowly spins and breathes, "black" draws nothing. */
@Composable
private fun CoverBackdrop(style: String) {
    if (style == "black") return
    val base = accentEdge
    if (style == "aurora") {
        val t = rememberInfiniteTransition(label = "aurora")
        // Spin turns a full circle every 24 seconds and restarts; breathe swings between 0.85 and
        // 1.15 over 6 seconds and back.
        val spin by t.animateFloat(0f, 360f, infiniteRepeatable(tween(24_000, easing = LinearEasing)), label = "spin")
        val breathe by t.animateFloat(0.85f, 1.15f, infiniteRepeatable(tween(6_000), RepeatMode.Reverse), label = "breathe")
        Canvas(Modifier.fillMaxSize()) {
            // Sizing from the shorter side keeps the glows proportional; on a 400 by 800 canvas
            // the first radius ranges 204 to 276.
            val r = size.minDimension
            // Rotating about the centre makes both glows orbit together.
            rotate(spin, center) {
                drawCircle(
                    Brush.radialGradient(listOf(base.copy(alpha = 0.3f), Color.Transparent),
                        Offset(size.width * 0.3f, size.height * 0.25f), r * 0.6f * breathe),
                    r * 0.6f * breathe, Offset(size.width * 0.3f, size.height * 0.25f))
                // Dividing by breathe makes this glow shrink while the first grows, about 258 down
                // to 191 for r = 400.
                drawCircle(
                    Brush.radialGradient(listOf(VantaTokens.violet.copy(alpha = 0.22f), Color.Transparent),
                        Offset(size.width * 0.75f, size.height * 0.8f), r * 0.55f / breathe),
                    r * 0.55f / breathe, Offset(size.width * 0.75f, size.height * 0.8f))
            }
        }
    } else {
        // Any other style draws one still glow, centred horizontally and 30% down.
        Canvas(Modifier.fillMaxSize()) {
            drawCircle(
                Brush.radialGradient(listOf(base.copy(alpha = 0.2f), Color.Transparent),
                    Offset(size.width / 2f, size.height * 0.3f), size.minDimension * 0.7f),
                size.minDimension * 0.7f, Offset(size.width / 2f, size.height * 0.3f))
        }
    }
}

/*
 * Draws a row of page dots whose active dot springs wider, and keeps a clock value that either
 * ticks on whole-second boundaries or, when not ticking, never reads earlier than a given floor.
 */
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
            delay(delayMs)
            now.longValue = System.currentTimeMillis()
        }
    }
    // Without ticking, now only updates on restart, so floor lifts it: floor 5000 with now 4000
    // returns 5000.
    return if (seconds) now.longValue else maxOf(floor, now.longValue)
}

/*
 * Renders the cover-screen clock panel, with a tappable clock in one of three styles, a date line,
 * a status row, an optional media card and notification icons, all read from HomeState. The chosen
 * style lives in local state seeded from the coverClock pref, and each tap writes it back through
 * setPref. Helpers split an epoch-millisecond time into hour, minute and second strings.
 */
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
    val is24 = DateFormat.is24HourFormat(ctx)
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
        val onToggleClick = remember(style, state) { { style.value = CLOCK_STYLES[(CLOCK_STYLES.indexOf(style.value) + 1) % CLOCK_STYLES.size]; state.setPref("cover.clock", style.value) } }
        val onToggleLong = remember<() -> Unit>(ctx) { { ctx.startSafely(Intent(AlarmClock.ACTION_SHOW_ALARMS)) } }
        // The tap handler wraps with modulo: from "orbit" at index 2, (2 + 1) % 3 = 0 returns to
        // "split".
        Box(Modifier.press(onLongClick = onToggleLong, onClick = onToggleClick), contentAlignment = Alignment.Center) {
            when (style.value) {
                "stack" -> StackClock(now, is24, p.coverSeconds)
                "orbit" -> OrbitClock(now, is24, p.coverSeconds)
                else -> SplitClock(now, is24, p.coverSeconds)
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

private fun hm(now: Long, is24: Boolean): Pair<String, String> {
    val cal = Calendar.getInstance().apply { timeInMillis = now }
    // Maps hours 0 to 23 onto 1 to 12: (0 + 11) % 12 + 1 = 12 and (13 + 11) % 12 + 1 = 1.
    val hour = cal.get(Calendar.HOUR_OF_DAY).let { if (is24) it else (it + 11) % 12 + 1 }
    // Only 24-hour hours are zero-padded, while minutes always take two digits.
    return (if (is24) "%02d".format(hour) else hour.toString()) to "%02d".format(cal.get(Calendar.MINUTE))
}

/**
 * Seconds within the minute, taken from epoch millis: 125_000 / 1000 = 125, and 125 % 60 = 5 gives
 * "05".
 */
private fun sec(now: Long) = "%02d".format(now / 1000 % 60)

/*
 * Draws the cover screen's orbit clock and its row of status chips. orbitClockCanvas paints
 * straight into a DrawScope from an hour fraction, a time in milliseconds and a progress State
 * that is read while drawing. StatusRow turns a HomeState into battery, alarm and focus chips,
 * each built by Chip as a glass pill with a glyph and a one-line label.
 */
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
                        ctx.startSafely(Intent(AlarmClock.ACTION_SHOW_ALARMS))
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
            .vantaGlass(VantaTokens.radiusOrb, tint = VantaTokens.frostChip)
            .padding(start = 7.dp, end = 9.dp, top = 4.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Glyph(icon, 12.dp, tint)
        VText(label, 11.sp, tint, maxLines = 1)
    }
}

/**
 * Compact media row: the whole row is pressable and calls onOpen, while the trailing 26 dp box has
 * its own press that calls state.togglePlay.
 */
@Composable
private fun MiniMedia(info: MediaInfo, state: HomeState, onOpen: () -> Unit) {
    // The glass tint follows info.playing, 0.40 while playing and 0 otherwise, so the row's look
    // changes with playback state.
    Row(
        Modifier
            .fillMaxWidth()
            .press(onClick = onOpen)
            .vantaGlass(VantaTokens.radiusOrb, alpha = if (info.playing) 0.40f else 0f, tint = VantaTokens.frostChip)
            .padding(start = 6.dp, top = 5.dp, end = 6.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Art(info, 26.dp, 13.dp)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column all width left after the art, spacer and 26 dp toggle,
        // so long text is cut at one line rather than pushing the toggle out.
        Column(Modifier.weight(1f)) {
            VText(info.title, fontSize = 11.sp, maxLines = 1)
            // A blank artist drops the second line entirely, leaving only the title.
            if (info.artist.isNotBlank()) {
                VText(info.artist, fontSize = 9.5.sp, maxLines = 1, color = VantaTokens.textDim)
            }
        }
        // Play/pause toggle
        Box(
            Modifier
                .size(26.dp)
                .press(onClick = state::togglePlay),
            contentAlignment = Alignment.Center,
        ) {
            // The path string is chosen by info.playing, so the glyph changes whenever the playing
            // flag in info changes; it is drawn at 15 dp, centred in the 26 dp box.
            Glyph(
                if (info.playing) "M8 5.5v13M16 5.5v13" else "M8 5.5v13l10-6.5z",
                15.dp, accentEdge,
            )
        }
    }
}

/*
 * Renders a tappable strip of notification-source app icons from HomeState, where each icon is
 * loaded lazily through rememberIcon under a key built from package and user, and the whole strip
 * calls onOpen on press.
 */
// Row of up to five notification app icons, followed by a "+N" count for the rest.
@Composable
private fun NotifIcons(state: HomeState, onOpen: () -> Unit) {
    // Converts 18dp to whole pixels for the current density, for example 36px at density 2.0; this
    // is the size passed to rememberIcon.
    val size = with(LocalDensity.current) { 18.dp.roundToPx() }
    Row(
        modifier = Modifier.press(onClick = onOpen).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        state.notifApps.take(5).forEach { na ->
            val key = "n:${na.pkg}@${na.user.hashCode()}"
            // Remembering the loader per state and entry hands rememberIcon the same lambda across
            // recompositions, and notifIcon runs only when it is invoked.
            val load = remember(state, na) { { state.apps.notifIcon(na.pkg, na.user) } }
            val icon = rememberIcon(key, size, load)
            Box(
                modifier = Modifier.size(24.dp).vantaGlass(shape = 12.dp, tint = VantaTokens.frostChip),
                contentAlignment = Alignment.Center,
            ) { if (icon != null) Image(icon, na.pkg, Modifier.size(14.dp)) }
        }
        // With eight notifying apps this shows five chips then "+3"; with five or fewer, no count
        // appears.
        if (state.notifApps.size > 5) VText("+${state.notifApps.size - 5}", 11.sp, VantaTokens.textDim)
    }
}

/*
 * Draws the notifications panel on the home cover from the notifications held in HomeState. The
 * header offers a "clear" action only while some notification is clearable. Below it sits either
 * an empty-state icon with "All caught up" or a lazy list of NotifRow rows. Each row plays its
 * entrance animation once it enters composition.
 */
/** Notifications panel: header with an optional "clear" action, then the list or an empty state. */
@Composable
private fun NotificationsPanel(state: HomeState) {
        val notifs = state.notifs
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the title take the spare width, so "clear" sits at the right
                // edge.
                VText("Notifications", 15.sp, weight = FontWeight.Light, modifier = Modifier.weight(1f))
                if (notifs.any { it.clearable }) {
                    // The press hands every notification in the list to dismissNotification,
                    // clearable or not. Which ones are actually removed is left to that method.
                    VText("clear", 11.sp, color = accentEdge, modifier = Modifier.press { notifs.forEach { state.dismissNotification(it) } }.padding(4.dp))
                }
            }
            if (notifs.isEmpty()) Empty(
                "M4.5 5.5h15a1 1 0 0 1 1 1v9a1 1 0 0 1-1 1H10l-4.5 3.5V16.5h-1a1 1 0 0 1-1-1v-9a1 1 0 0 1 1-1zM8 11h.01M12 11h.01M16 11h.01",
                "All caught up"
            )
            else LazyColumn(contentPadding = PaddingValues(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying by the notification's key keeps each card's remembered state with its own
                // notification when the list changes.
                items(notifs, key = { it.key }) { n ->
                    // Each row plays its entrance animation once it enters composition.
                    Entrance(0) { NotifRow(n, state) }
                }
            }
        }
}

/*
 * Renders one notification entry as a tappable frosted row. The notifRow helpers supply the icon
 * and pass taps on to HomeState: a tap on the row opens the entry and a tap on the cross dismisses
 * it. The row's text comes straight from the entry's title, text and time fields.
 */
// One notification row: app icon, title (or text when the title is blank), age,
// an optional second text line and a clear button for clearable entries.
@Composable
internal fun NotifRow(entry: NotifEntry, state: HomeState) {
    // The icon is requested at 16 dp rounded to whole pixels for the current density, so at
    // density 2.0 sz is 32.
    val sz = with(LocalDensity.current) { 16.dp.roundToPx() }
    // Entries with the same package and user give the same key, so their icon lookups share it; a
    // package "a.b" with a user hash of 7 gives "n:a.b@7".
    val key = "n:" + entry.pkg + "@" + entry.user.hashCode()
    val ico = rememberIcon(key, sz) { notifRowIcon(state, entry) }
    Row(
        Modifier.fillMaxWidth()
            .press { notifRowOpen(state, entry) }
            .vantaGlass(16.dp, tint = VantaTokens.frostChip)
            .padding(start = 9.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        Box(
            Modifier.size(22.dp).vantaGlass(11.dp, tint = VantaTokens.frostChip),
            contentAlignment = Alignment.Center,
        ) { if (ico != null) Image(ico, entry.pkg, Modifier.size(13.dp)) }
        Spacer(Modifier.width(8.dp))
        // The weight lets the text column take whatever width the icon box, spacer and optional
        // clear button leave.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The weight keeps the title in the space left after the age label, so a long
                // title is cut off before the age is pushed out.
                VText(entry.title.ifBlank { entry.text }, 11.5.sp, weight = FontWeight.Medium,
                    maxLines = 1, modifier = Modifier.weight(1f))
                VText(ago(entry.time), 9.5.sp, VantaTokens.textDim, modifier = Modifier.padding(start = 4.dp),
                    maxLines = 1)
            }
            // A blank title already puts the text on the first line, so the second line appears
            // only when both are non-blank, which avoids showing the text twice.
            if (entry.title.isNotBlank() && entry.text.isNotBlank())
                VText(entry.text, 10.5.sp, VantaTokens.textDim, lineHeight = 13.sp, maxLines = 2)
        }
        // Without the clear button, the text column widens to the row's end padding.
        if (entry.clearable)
            Box(
                Modifier.size(22.dp).press { notifRowDismiss(state, entry) },
                contentAlignment = Alignment.Center
            ) { Glyph("M6 6l12 12M18 6L6 18", 11.dp, VantaTokens.textDim) }
    }
}

/*
 * Helpers for the cover home screen. The notification row wrappers pass icon lookup, open and
 * dismiss straight to the shared HomeState and its app list. The time label, empty placeholder and
 * artwork tile are small, stateless building blocks for the screen's rows and panels.
 */
/**
 * Looks up the icon by both package and user, so the same app under two user profiles can resolve
 * separately.
 */
private fun notifRowIcon(state: HomeState, n: NotifEntry): Drawable? =
    state.apps.notifIcon(n.pkg, n.user)

private fun notifRowOpen(state: HomeState, n: NotifEntry) {
    state.openNotification(n)
}

private fun notifRowDismiss(state: HomeState, n: NotifEntry) {
    state.dismissNotification(n)
}

// Compact relative age of a timestamp: "now", minutes, hours or days.
private fun ago(ts: Long): String {
    // Integer division truncates to whole minutes, so 119 seconds counts as 1 minute.
    val min = (System.currentTimeMillis() - ts) / 60_000
    return when {
        // A timestamp in the future gives a negative count and also lands here as "now".
        min < 1 -> "now"
        min < 60 -> "${min}m"
        // Hours are truncated, not rounded: 135 minutes gives 135 / 60 = "2h", and 1439 minutes
        // still gives "23h".
        min < 1440 -> "${min / 60}h"
        else -> "${min / 1440}d"
    }
}

@Composable
private fun Empty(path: String, msg: String) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Draws an orb of 52 dp with the glyph at 22 dp inside it, centred above the message.
        Orb(size = 52.dp) {
            Glyph(path, size = 22.dp, tint = accentEdge)
        }
        Spacer(Modifier.height(12.dp))
        VText(msg, fontSize = 13.sp, color = VantaTokens.textDim)
    }
}

@Composable
private fun Art(info: MediaInfo, size: Dp, radius: Dp) {
    val art = info.art
    // Real artwork is cropped to fill the square and clipped to the given corner radius.
    if (art != null) {
        Image(
            art, info.title, Modifier.size(size).clip(RoundedCornerShape(radius)),
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            Modifier.size(size).vantaGlass(shape = radius, tint = VantaTokens.frostChip),
            contentAlignment = Alignment.Center,
        ) {
            // The fallback glyph is scaled to half the tile: a 64 dp tile draws a 32 dp icon.
            Glyph(
                "M9 17.5V6l10.5-2.5v11.5M9 17.5a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM19.5 15a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM9 9.5l10.5-2.5",
                size = (size.value * 0.5f).dp, tint = accentEdge,
            )
        }
    }
}

/*
 * Renders the media panel from HomeState's media value. With no media it shows an empty
 * placeholder and stops. Otherwise it lays a faded, blurred copy of the artwork behind a centered
 * column that holds the artwork, title, optional artist, progress and three transport orbs. Every
 * tap calls back into HomeState (openMedia, previous, togglePlay, next), so the panel keeps no
 * state of its own and redraws from what HomeState exposes.
 */
@Composable
private fun MediaPanel(state: HomeState) {
    // Reading media once into a local lets the null check smart-cast m for the rest of the body.
    val m = state.media
    if (m == null) {
        Empty("M9 17.5V6l10.5-2.5v11.5M9 17.5a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM19.5 15a2.5 2.5 0 1 1-5 0 2.5 2.5 0 0 1 5 0zM9 9.5l10.5-2.5", "Nothing playing")
        // The early return means nothing below ever sees a null m.
        return
    }
    // Blurred album art as background.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The artwork is optional, and without it the column simply draws over an empty box.
        m.art?.let { art ->
            Image(bitmap = art, contentDescription = null,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(28.dp)).blur(28.dp).alpha(0.35f),
                contentScale = ContentScale.Crop)
        }
    // The Column comes after the image in the same Box, so it is drawn on top of the blurred
    // background.
    Column(Modifier.fillMaxSize().padding(horizontal = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // This spacer and the one at the end take equal weight and split the spare height, which
        // centers the content vertically even though the arrangement is Top.
        Spacer(Modifier.weight(1f))
        Box(Modifier.press(onClick = state::openMedia), contentAlignment = Alignment.TopStart) {
            Art(m, 84.dp, 20.dp)
        }
        Spacer(Modifier.height(10.dp))
        VText(m.title, 14.sp, weight = FontWeight.Medium, maxLines = 1)
        // A blank artist is skipped entirely rather than drawn as an empty line.
        if (m.artist.isNotBlank()) VText(m.artist, 11.sp, VantaTokens.textDim, maxLines = 1)
        Spacer(Modifier.height(10.dp))
        Progress(m, state)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Orb(size = 38.dp, modifier = Modifier.press(onClick = state::previous), content = SkipGlyphs.previousGlyph)
            // m.playing drives both the orb's active look and which glyph the canvas draws.
            Orb(size = 50.dp, lit = m.playing, modifier = Modifier.press(onClick = state::togglePlay)) {
                // Pause bar while playing, play triangle otherwise.
                Canvas(Modifier.size(20.dp)) {
                    // Offsets and sizes here are raw pixels in the DrawScope, so the glyph does
                    // not scale with the 20.dp canvas.
                    if (m.playing) drawRect(Color.White, Offset(7f, 6f), Size(5f, 20f))
                    else drawPath(Path().apply { moveTo(8f, 6f); lineTo(21f, 16f); lineTo(8f, 26f); close() }, Color.White)
                }
            }
            Orb(size = 38.dp, modifier = Modifier.press(onClick = state::next), content = SkipGlyphs.nextGlyph)
        }
        Spacer(Modifier.weight(1f))
    }
    }
}

/*
 * Draws a tappable playback progress bar with elapsed and total time labels, refreshing a local
 * position from the player every half second while it plays and seeking through HomeState on tap.
 */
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
    Column(Modifier.fillMaxWidth()) {
        Canvas(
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
        Row(Modifier.fillMaxWidth()) {
            VText(mmss(pos), 9.5.sp, VantaTokens.textDim, modifier = Modifier.weight(1f))
            VText(mmss(m.duration), 9.5.sp, VantaTokens.textDim)
        }
    }
}

internal fun mmss(ms: Long): String {
    val s = (ms / 1000).coerceAtLeast(0)
    // 3725000 ms gives 3725 s, shown as 1:02:05; 65000 ms gives 1:05.
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, (s / 60) % 60, s % 60)
    else "%d:%02d".format(s / 60, s % 60)
}

/*
 * Draws the cover's three-column grid of quick controls. ControlsPanel reads everything from a
 * HomeState: battery, ringer, torch and do-not-disturb flags. It turns them into Control entries,
 * and ControlTile renders each one. Taps either call back into HomeState or launch a system screen
 * through startSafely.
 */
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
        AudioManager.RINGER_MODE_SILENT -> "M4.5 9.5h3l4.5-4v13l-4.5-4h-3zM16 9.5l5 5M21 9.5l-5 5" to "Silent"
        AudioManager.RINGER_MODE_VIBRATE -> "M8.5 4.5h7v15h-7zM5 8v8M19 8v8M2.5 10v4M21.5 10v4" to "Vibrate"
        else -> "M4.5 9.5h3l4.5-4v13l-4.5-4h-3zM16 9a4.5 4.5 0 0 1 0 6M18.8 6.5a8 8 0 0 1 0 11" to "Sound"
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            VText("Controls", 15.sp, weight = FontWeight.Light, modifier = Modifier.weight(1f))
            // With level 80 and charging it shows "80% · charging" in ice; without charging it
            // shows "80%" in the dim colour.
            VText(
                text = if (battery.charging) "${battery.level}% · charging" else "${battery.level}%",
                fontSize = 11.sp,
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
                            glyph = "M8 3.5h8v4l-2 3v10h-4v-10l-2-3zM8 7.5h8M12 13v2",
                            label = "Torch",
                            on = state.torch,
                            onClick = { state.toggleTorch() },
                        )
                    )
                }
                add(
                    Control(
                        glyph = "M19.5 14.5A8 8 0 0 1 9.5 4.5a8 8 0 1 0 10 10z",
                        label = "Focus",
                        on = state.dnd,
                        onClick = { state.toggleDnd() },
                    )
                )
                // Positional arguments follow Control's glyph, label, on, onClick order. The
                // cell is highlighted only when ringer is exactly 2, so a value such as 3 shows
                // the Sound glyph and label without the highlight.
                add(Control(ringPath, ringLabel, state.ringer == AudioManager.RINGER_MODE_NORMAL, { state.cycleRinger() }))
                // Internet, Bluetooth and Camera always pass on = false because their state
                // isn't tracked here. A tap only hands an intent to startSafely with the current
                // context.
                add(
                    Control(
                        glyph = "M3 9.5a13 13 0 0 1 18 0M6 12.8a8.5 8.5 0 0 1 12 0M9 16a4 4 0 0 1 6 0M12 19.2h.01",
                        label = "Internet",
                        on = false,
                        onClick = { context.startSafely(Intent("android.settings.panel.action.INTERNET_CONNECTIVITY")) },
                    )
                )
                add(
                    Control(
                        glyph = "M7 7.5l10 9-5 4.5v-18l5 4.5-10 9",
                        label = "Bluetooth",
                        on = false,
                        onClick = { context.startSafely(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) },
                    )
                )
                add(
                    Control(
                        glyph = "M4 8.5h3.5L9.3 6h5.4l1.8 2.5H20a.5.5 0 0 1 .5.5v9.5a.5.5 0 0 1-.5.5H4a.5.5 0 0 1-.5-.5V9a.5.5 0 0 1 .5-.5zM12 10.2a3.3 3.3 0 1 0 0 6.6 3.3 3.3 0 0 0 0-6.6z",
                        label = "Camera",
                        on = false,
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
                ControlTile(control)
            }
        }
    }
}

/*
 * Draws the cover screen's control tiles and its app grid as orbs with short labels. ControlTile
 * renders one Control, lighting the orb and recoloring glyph and label while the control is on,
 * and runs its onClick on tap. AppsPanel holds a local flag that swaps the three-column grid of
 * cover apps for AllApps until back or AllApps' callback clears it. Taps open an app through
 * HomeState, while holds take it off the cover.
 */
private val ORB_SIZE = 48.dp   // orb size for controls and app tiles
/**
 * Glyph size inside a 48 dp orb, shared by control tiles, app icons and the trailing grip tile.
 */
private val GLYPH_SIZE = 19.dp

@Composable
internal fun ControlTile(c: Control) {
    Column(
        Modifier.press(onClick = c.onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // One flag, c.on, drives the orb's lit state, the glyph color and the label color, so all
        // three switch together.
        Orb(size = ORB_SIZE, lit = c.on) {
            Glyph(
                c.glyph, GLYPH_SIZE,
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
                    Modifier.press(onLongClick = { s.toggleCoverApp(app) }, onClick = { s.launch(app) }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Orb(size = ORB_SIZE) { AppIcon(app, GLYPH_SIZE) }
                    Spacer(Modifier.height(5.dp))
                    VText(app.label, 10.sp, maxLines = 1)
                }
            }
            // Added after every cover app, so the grip tile always sits last.
            item(key = "all") {
                Column(
                    Modifier.press(onClick = { all = true }),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Orb(size = ORB_SIZE) { Glyph(Glyph.Grip, GLYPH_SIZE) }
                    Spacer(Modifier.height(5.dp))
                    VText("All apps", 10.sp, maxLines = 1)
                }
            }
        }
    }
}

/*
 * Provides two pieces of the home cover: a grid tile whose press sets a shared boolean flag to
 * true, and a full-screen all-apps view with a back header and a scrolling list. The tile only
 * ever sets the flag and never clears it, so leaving the view goes through the onClose callback
 * that AllApps receives. The list's rows come from addAppItems, which adds them to the list scope
 * for the given HomeState.
 */
// Grid tile that opens the full app list.
@Composable
private fun LazyGridItemScope.appsPanelGridItem(state: MutableState<Boolean>) {
    // Writing to the MutableState makes any composable that reads it recompose, which is how a
    // press here reaches whatever shows the app list; repeated presses just write true again.
    Column(
        modifier = Modifier.press { state.value = true },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 44dp frosted square centred above the label, holding an 18dp accent glyph.
        Box(
            modifier = Modifier
                .size(44.dp)
                .vantaGlass(shape = 16.dp, tint = VantaTokens.frostChip),
            contentAlignment = Alignment.Center,
        ) {
            Glyph("M5 5h5v5H5zM14 5h5v5h-5zM5 14h5v5H5zM14 14h5v5h-5z", 18.dp, tint = accentEdge)
        }
        Spacer(Modifier.height(6.dp))
        VText("All apps", fontSize = 11.sp, color = VantaTokens.textDim, maxLines = 1)
    }
}

/**
 * Fills the space it is given and stacks the header above the list from the top-left; it keeps no
 * state of its own.
 */
@Composable
private fun AllApps(state: HomeState, onClose: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back header.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 0.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 26dp box gives the 14dp glyph a larger press target, and pressing it calls
            // onClose.
            Box(
                modifier = Modifier.size(26.dp).press(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Glyph("M15 5.5L8.5 12l6.5 6.5", 14.dp)
            }
            Spacer(Modifier.width(6.dp))
            VText("All apps", fontSize = 15.sp, weight = FontWeight.Light)
        }

        // The 10dp bottom padding leaves room after the last row, and rows sit 4dp apart.
        LazyColumn(
            contentPadding = PaddingValues(top = 0.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The LazyListScope receiver lets the helper add items to this list.
            addAppItems(state)
        }
    }
}

/*
 * Fills a lazy list with one row per app in state.appList, showing its icon, its label and, when
 * its key appears in coverApps, a small accent glyph. A tap asks state to toggle the app on the
 * cover screen, and a long press asks it to launch the app.
 */
// App list rows for the cover home's all-apps view.

internal fun LazyListScope.addAppItems(state: HomeState) {
    // Keying by entry.key keeps each row's identity when appList reorders, and Compose rejects
    // duplicate keys, so keys must be unique.
    items(state.appList, key = { it.key }) { entry ->
        AppRow(entry, state)
    }
}

@Composable
internal fun AppRow(entry: AppEntry, state: HomeState) {
    // Marked when the app is already on the cover screen.
    val pinned = state.coverApps.any { it.key == entry.key }
    // Both lambdas stay the same instances across recompositions until state or entry changes.
    val onTap = remember(state, entry) { { state.toggleCoverApp(entry) } }
    val onLong = remember(state, entry) { { state.launch(entry) } }
    Row(
        Modifier.fillMaxWidth().press(onLongClick = onLong, onClick = onTap)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(entry, 28.dp)
        Spacer(Modifier.width(10.dp))
        // The weight gives the label all leftover width, which pins the glyph to the right edge.
        VText(entry.label, 12.5.sp, modifier = Modifier.weight(1f), maxLines = 1)
        if (pinned) {
            Glyph(
                "M12 3.5l1.9 5.1 5.1 1.9-5.1 1.9L12 17.5l-1.9-5.1L5 10.5l5.1-1.9zM18.5 16l.8 2.2 2.2.8-2.2.8-.8 2.2-.8-2.2-2.2-.8 2.2-.8z",
                11.dp,
                accentEdge,
            )
        }
    }
}

/*
 * Draws the cover home screen as a horizontal pager whose pages come from the cover-panel
 * preference, laid over a backdrop and rescaled to the screen's short side. Each page is drawn by
 * CoverHomePage, whose clock panel scrolls the shared pager state using the remembered scope.
 * The panel list, clock style, double-tap action and home signal all come from HomeState.
 */
// ── Cover home ──────────────────────────────────────────────────────────
// Pager of cover panels over the backdrop, with page dots and a double-tap
// handler. A non-zero home signal scrolls the pager back to the first page.
private const val DESIGN_DP = 250

@Composable
fun CoverHome(state: HomeState) {
  val context = LocalContext.current
  val prefs = state.prefs
  // An empty preference falls back to a lone clock panel, so the pager always has at least one
  // page. The list is rebuilt only when the preference changes.
  val panels = remember(prefs.coverPanels) { prefs.coverPanels.ifEmpty { listOf("clock") } }
  val pager = rememberPagerState(pageCount = { panels.size })
  val scope = rememberCoroutineScope()

  fun goTo(panels: List<String>, scope: CoroutineScope, pager: PagerState, key: String) {
    // A key missing from the list does nothing; for example, asking for "days" when only clock and
    // media are shown leaves the pager where it is.
    val idx = panels.indexOf(key).takeIf { it >= 0 } ?: return
    scope.launch { pager.animateScrollToPage(idx) }
  }

  // Runs again on every change of the signal. A zero value is skipped, so the starting signal
  // never moves the pager.
  LaunchedEffect(state.homeSignal) {
    if (state.homeSignal != 0) pager.animateScrollToPage(0)
  }
  BoxWithConstraints(
    modifier = Modifier.fillMaxSize().background(VantaTokens.bg)
  ) {
    // Scale the density relative to a DESIGN_DP-sized layout, capping the font scale.
    val s = (minOf(maxWidth, maxHeight) / DESIGN_DP.dp).coerceIn(0.85f, 1.6f)
    // Read outside the provider, so the scale multiplies the real density rather than compounding.
    // For example, a 400dp short side gives 1.6 (the cap), while 200dp gives 0.8, which is raised
    // to 0.85.
    val base = LocalDensity.current
    CompositionLocalProvider(
      LocalDensity provides Density(base.density * s, base.fontScale.coerceAtMost(1.15f))
    ) {
      CoverBackdrop(prefs.coverBackground)
      Box(
        Modifier
          .fillMaxSize()
          // Keyed on the action so that a changed setting restarts detection. The detector sits
          // before the inset padding, so double taps register across the full screen, bars
          // included.
          .pointerInput(prefs.coverDoubleTap, CoverHomeTapHandler(prefs, context, state))
          .windowInsetsPadding(
            WindowInsets.displayCutout.union(WindowInsets.systemBars)
          )
      ) {
        // Each page is keyed by its panel name rather than its index.
        HorizontalPager(
          state = pager,
          modifier = Modifier.fillMaxSize(),
          key = { panels[it] },
        ) { page ->
          CoverHomePage(panels, state, scope, pager, page)
        }
        // Declared after the pager so the dots draw on top of it.
        if (panels.size > 1) Dots(pager.currentPage, panels.size, Modifier.align(Alignment.BottomCenter).padding(bottom = 6.dp))
      }
    }
  }
}

/*
 * Renders three private clock layouts (split, stacked and orbit) from a single epoch-millisecond
 * timestamp plus 12/24-hour and seconds flags. Each layout formats the time through hm and
 * optionally sec, then arranges the pieces with shared Vanta text components and the accent
 * colour. The orbit variant also works out dial fractions from a Calendar and hands them to a
 * canvas drawer.
 */
/** Hours and minutes on one line, with the seconds optionally shown beside them. */
@Composable
private fun SplitClock(now: Long, is24: Boolean, showSec: Boolean) {
    // The pair's two parts are joined with a colon in one large text run.
    val time = hm(now, is24)
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
        VText(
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
        VText(time.first, fontSize = 62.sp, lineHeight = 56.sp)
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
                VantaTokens.textDim,
                letterSpacing = 2.sp,
            )
        }
    }
}

@Composable
private fun OrbitClock(now: Long, is24: Boolean, showSec: Boolean) {
    val accent = accentEdge
    // Calendar.getInstance uses the default time zone, so the fields follow local time.
    val cal = Calendar.getInstance().apply { timeInMillis = now }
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
            orbitClockCanvas(hr, accent, showSec, now, minAngle)
        }
        VText(
            "${time.first}:${time.second}",
            30.sp,
            VantaTokens.text,
            weight = FontWeight.Light,
            maxLines = 1,
        )
    }
}
