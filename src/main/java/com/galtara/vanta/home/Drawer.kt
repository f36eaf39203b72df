/*
 * Builds the app drawer: a search field above a lazy grid of app tiles, with a letter scrubber
 * along the right edge. The open state from ctrl drives a LaunchedEffect that focuses the field on
 * opening and resets query, focus and scroll on closing. While the query is blank the cell list
 * holds an optional most-used section and then alphabetical sections with headers. A non-blank
 * query turns it into fuzzy-scored matches. letterPositions maps each section letter to its grid
 * index, which the Scrubber callback uses to scroll.
 */
package com.galtara.vanta.home

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.VantaTokens as V
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring
import kotlinx.coroutines.launch

/**
 * Scrubber alphabet in display order. The onLetter lookup walks forward through this string, so
 * its order must match the order the sections sort into.
 */
private const val LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
/**
 * Upper bound on apps shown in the most-used section.
 */
private const val FREQUENT = 8

/**
 * Grid keys carry a prefix per section ("f:", "a:", "s:"), so the same app can sit in both the
 * frequent and alphabetical sections without a duplicate key.
 */
@Composable
fun Drawer(state: HomeState, ctrl: DrawerCtrl, onLongPress: (AppEntry) -> Unit, onLaunched: () -> Unit) {
    var query by remember { mutableStateOf("") }
    val requester = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    val grid = rememberLazyGridState()
    val scope = rememberCoroutineScope()

    // Remembered per ctrl so the grid keeps one nested-scroll connection across recompositions
    // instead of a new one each time.
    val connection = remember(ctrl) { ctrl.connection(false) }

    val open = ctrl.isOpen()
    val prefs = state.prefs
    // Keyed on open, so it runs once per transition and also on first composition. Clearing query
    // on close means the next open starts from the full list at the top.
    LaunchedEffect(open) {
        if (open) {
            if (prefs.drawerKeyboard) { requester.requestFocus(); keyboard?.show() }
        } else {
            keyboard?.hide(); focus.clearFocus(); query = ""
            grid.scrollToItem(0)
        }
    }

    // Recomputed when the query, the app list, launch counts or the frequent pref change.
    val all = state.appList
    val usageVer = state.launchesVersion
    val frequentOn = prefs.drawerFrequent
    // launchesVersion is a key because state.apps.launches is read inside and would not trigger
    // recomputation by itself. A new launch count can then re-sort the frequent section.
    val list = remember(query, all, usageVer, frequentOn) {
        if (query.isBlank()) {
            buildList<Cell> {
                // Pairs each app with its launch count, drops zeros, sorts descending and keeps
                // the top FREQUENT. With counts A=5, B=0, C=9, the section is C then A.
                val frequent = if (!frequentOn) emptyList() else all.map { it to state.apps.launches(it) }
                    .filter { (_, n) -> n > 0 }
                    .sortedByDescending { it.second }
                    .take(FREQUENT)
                    .map { it.first }
                if (frequent.isNotEmpty()) {
                    // This key is six characters long, so letterPositions skips it and the
                    // scrubber never targets the most-used section.
                    add(Cell.Header("most used", "h:freq"))
                    frequent.forEach { add(Cell.App(it, "f:${it.key}")) }
                }
                // toSortedMap orders by Char code, so '#' (below 'A') comes first, matching
                // LETTERS. Each header key is "h:" plus one letter, three characters in all.
                all.groupBy { it.letter }.toSortedMap().forEach { (letter, group) ->
                    add(Cell.Header(letter.toString(), "h:$letter"))
                    group.forEach { add(Cell.App(it, "a:${it.key}")) }
                }
            }
        } else {
            // Apps whose fuzzyScore is null are dropped. Equal scores are ordered by launch count.
            // No headers are produced here, so letterPositions is empty and the scrubber is
            // hidden.
            all.mapNotNull { e -> fuzzyScore(query, e.label)?.let { e to it } }
                .sortedWith(compareByDescending<Pair<AppEntry, Int>> { it.second }
                    .thenByDescending { state.apps.launches(it.first) })
                .map { Cell.App(it.first, "s:${it.first.key}") }
        }
    }
    // Keeps only three-character header keys, that is letter sections. For [h:freq, app, app, h:A,
    // …] the map gets 'A' to 3.
    val letterPositions = remember(list) {
        list.mapIndexedNotNull { i, cell ->
            (cell as? Cell.Header)?.takeIf { it.key.length == 3 }?.let { it.key.last() to i }
        }.toMap()
    }

    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .displayCutoutPadding()
            .imePadding(),
    ) {
        Spacer(Modifier.size(14.dp))

        // Search field: the glass cue fades in on focus.
        var focused by remember { mutableStateOf(false) }
        // Animates the field's glass backing from invisible to half opacity while it has focus.
        val cueAlpha by animateFloatAsState(
            if (focused) 0.5f else 0f, vantaSpring(), label = "search"
        )

        // Each edit scrolls back to index 0 so the best match is in view.
        BasicTextField(
            value = query,
            onValueChange = { query = it; scope.launch { grid.scrollToItem(0) } },
            modifier = Modifier
                .padding(horizontal = 18.dp)
                .fillMaxWidth()
                .focusRequester(requester)
                .onFocusChanged { focused = it.isFocused },
            textStyle = TextStyle(color = V.text, fontSize = 18.sp, fontWeight = FontWeight.Light),
            singleLine = true,
            cursorBrush = SolidColor(V.edge),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                imeAction = ImeAction.Go,
            ),
            keyboardActions = KeyboardActions(onGo = {
                list.filterIsInstance<Cell.App>().firstOrNull()?.let {
                    // Go launches the first App cell. While searching this is the top-scored
                    // match; with a blank query it is the first frequent app or, without one, the
                    // first alphabetical app.
                    state.launch(it.e); onLaunched()
                }
            }),
            decorationBox = { inner ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .vantaGlass(V.radiusCard, alpha = cueAlpha)
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Magnifier glyph drawn as a vector.
                    Canvas(Modifier.size(16.dp)) {
                        // With a 16dp canvas: r = 5.76dp and s = 1.6dp, so the circle's centre
                        // sits at 7.36dp and its stroke stays inside the canvas. The handle starts
                        // at k ≈ 11.39dp, about r along the diagonal from the centre, so it leaves
                        // from the circle's rim.
                        val r = size.width * 0.36f
                        val s = 1.6.dp.toPx()
                        drawCircle(color = V.edge, radius = r, center = Offset(r + s, r + s), style = Stroke(width = s))
                        val k = r * 1.7f + s
                        drawLine(color = V.edge, start = Offset(k, k), end = Offset(size.width, size.height), strokeWidth = s)
                    }
                    Spacer(Modifier.width(14.dp))
                    Box(Modifier.weight(1f)) {
                        // The placeholder shares the Box with the text field and is drawn beneath
                        // it only while the query is empty.
                        if (query.isEmpty()) VText("find an app", fontSize = 18.sp, color = V.textDim, weight = FontWeight.Light)
                        inner()
                    }
                }
            },
        )

        Spacer(Modifier.size(10.dp))

        // The navigation-bar height is reserved at the bottom of the grid.
        val nav = WindowInsets.navigationBars.asPaddingValues()
        // weight(1f) gives the grid all the height left below the search field.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // End padding leaves room for the scrubber, shown only while not searching.
            val rim = PaddingValues(
                start = 12.dp, end = if (query.isBlank()) 34.dp else 12.dp,
                bottom = nav.calculateBottomPadding() + 24.dp,
            )
            LazyVerticalGrid(
                columns = GridCells.Fixed(prefs.drawerColumns),
                state = grid,
                contentPadding = rim,
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxSize().nestedScroll(connection),
            ) {
                // Headers span the full row (maxLineSpan), so every section starts on a new row
                // and its index in list is the one scrollToItem needs.
                items(
                    count = list.size,
                    key = { list[it].key },
                    span = { index ->
                        GridItemSpan(if (list[index] is Cell.Header) maxLineSpan else 1)
                    },
                ) { index ->
                    when (val cell = list[index]) {
                        is Cell.Header -> {
                            VText(
                                cell.text,
                                fontSize = 12.sp,
                                color = V.edge,
                                weight = FontWeight.Medium,
                                letterSpacing = 2.sp,
                                modifier = Modifier.padding(start = 10.dp, top = 12.dp),
                            )
                        }
                        is Cell.App -> {
                            val e = cell.e
                            // animateItem relies on the stable per-cell keys to animate tiles when
                            // the list reorders.
                            AppTile(
                                e = e,
                                showLabel = prefs.drawerLabels,
                                onClick = { state.launch(e); onLaunched() },
                                onLongClick = { onLongPress(e) },
                                modifier = Modifier.animateItem(placementSpec = vantaSpring()),
                            )
                        }
                    }
                }
            }

            // The scrubber appears only when the query is blank and at least one letter section
            // exists.
            if (query.isBlank() && letterPositions.isNotEmpty()) {
                Scrubber(
                    letters = LETTERS.toList(),
                    onLetter = { letter ->
                        val target = generateSequence(letter) {
                            LETTERS.indexOf(it).let { i ->
                                if (i + 1 < LETTERS.length) LETTERS[i + 1] else null
                            }
                        }.firstNotNullOfOrNull { letterPositions[it] } ?: letterPositions.values.max()
                        scope.launch { grid.scrollToItem(target) }
                    },
                    modifier = Modifier.align(Alignment.CenterEnd).padding(bottom = nav.calculateBottomPadding()),
                )
            }
        }
    }
}

/** Letter scrubber beside the grid; dragging over it jumps to the touched letter. */
@Composable
private fun Scrubber(letters: List<Char>, onLetter: (Char) -> Unit, modifier: Modifier = Modifier) {
    val haptics = LocalView.current
    // Starts at 1 and is kept at least 1 so the division in at never divides by zero before
    // measurement.
    var heightPx by remember { mutableIntStateOf(1) }
    var active by remember { mutableStateOf<Char?>(null) }
    // The gesture coroutine is keyed only on letters, so reading through this state lets it call
    // the latest onLetter and its current letterPositions.
    val cb = rememberUpdatedState(onLetter)

    // Maps y linearly onto the letters and clamps. With height 540px, 27 letters and y = 100, the
    // index is (100/540)·27 = 5, giving 'E'. Callbacks and haptics fire only when the letter
    // changes, once per letter crossed.
    fun at(y: Float) {
        val i = ((y / heightPx) * letters.size).toInt().coerceIn(0, letters.size - 1)
        val letter = letters[i]
        if (active != letter) {
            active = letter
            haptics.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            cb.value(letter)
        }
    }

    // SpaceEvenly spreads the letters over the column's height, so the linear mapping in at
    // roughly lines up with where each letter is drawn.
    Column(
        modifier = modifier
            .width(30.dp)
            .fillMaxHeight(0.86f)
            .onSizeChanged { heightPx = it.height.coerceAtLeast(1) }
            .pointerInput(letters) {
                awaitEachGesture {
                    // requireUnconsumed = false lets the scrubber react to a down event even if
                    // another handler has already consumed it.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    at(down.position.y)
                    // Consuming each move keeps the drag from reaching other handlers. When the
                    // drag ends, active is reset so the letter shrinks back and the next touch
                    // fires again, even on the same letter.
                    drag(down.id) {
                        at(it.position.y)
                        it.consume()
                    }
                    active = null
                }
            },
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        letters.forEach { letter ->
            val isActive = active == letter
            // The active letter springs to 2.2 times its size; the others return to 1.
            val s by animateFloatAsState(if (isActive) 2.2f else 1f, vantaSpring(), label = "scrub")
            VText(
                text = letter.toString(),
                fontSize = 10.sp,
                color = if (isActive) V.edge else V.textDim,
                weight = FontWeight.Medium,
                modifier = Modifier
                    .graphicsLayer {
                        // At s = 2.2 the letter shifts left by 1.2 × 18dp = 21.6dp, out from under
                        // the finger.
                        scaleX = s; scaleY = s
                        // Pop leftward so the enlarged letter stays readable.
                        translationX = -(s - 1f) * 18.dp.toPx()
                    },
            )
        }
    }
}
