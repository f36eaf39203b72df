/*
 * Ranks app labels against a search query and loads app icons off the main thread for Compose.
 * fuzzyScore sorts matches into tiers (prefix, word start, substring, in-order subsequence), so a
 * better kind of match always outranks a worse one. Both icon loaders check a size-qualified cache
 * synchronously and only run the loader on the IO dispatcher on a miss, storing successes for
 * later compositions.
 */
package com.galtara.vanta.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.galtara.vanta.core.VantaAppIcon
import com.galtara.vanta.core.VantaIcon
import com.galtara.vanta.core.vantaIconFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ---------- Fuzzy score (case-insensitive subsequence with a bonus for
// word/initial starts). Higher = better; null = no match. -----------------
fun fuzzyScore(query: String, label: String): Int? {
    val q = query.trim().lowercase()
    // A blank query scores 0 for every label, so all labels match and none is preferred.
    if (q.isEmpty()) return 0
    val l = label.lowercase()

    // direct prefix
    if (l.startsWith(q)) return 1000 - l.length
    // word-start match
    val words = l.split(' ', '-', '.', '_')
    for (w in words) if (w.startsWith(q)) return 800 - l.length
    // contiguous substring
    val subStart = l.indexOf(q)
    // Earlier occurrences score higher, e.g. "era" in "camera" starts at 3, giving 597.
    if (subStart >= 0) return 600 - subStart
    // subsequence: every char appears in order
    var qi = 0
    var score = 400
    var lastPos = -2
    for (c in q) {
        if (c == ' ') continue
        val pos = l.indexOf(c, qi)
        if (pos < 0) return null
        // reward consecutive chars, penalize gaps
        score += if (pos == lastPos + 1) 8 else -(pos - qi)
        if (pos == 0 || l[pos - 1] == ' ') score += 10 // word start bonus
        lastPos = pos
        qi = pos + 1
    }
    return score
}

// ---------- Cached app icon ------------------------------------------------

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun rememberVantaIcon(key: String, px: Int, load: () -> Drawable?): VantaIcon? {
    val cacheKey = "v:$key/$px"
    val cached = VantaIconCache.get(cacheKey)
    // The state is kept per cacheKey with the cached icon as its initial value, so a cache hit
    // renders on the first frame, and a slot that gets another app starts from that app's icon.
    val icon by key(cacheKey) { produceState(cached, cacheKey) {
        if (value == null) {
            value = withContext(Dispatchers.IO) {
                try {
                    // Null drawables and exceptions leave the state null and cache nothing, so a
                    // later producer retries.
                    val d = load() ?: return@withContext null
                    val icon = d.vantaIconFrom(px)
                    if (icon != null) { VantaIconCache.put(cacheKey, icon); icon }
                    else null
                } catch (_: Exception) { null }
            }
        }
    } }
    return icon
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun AppIcon(e: AppEntry, size: Dp, modifier: Modifier = Modifier) {
    // Rounding to pixels puts the density-specific size into the cache key.
    val px = with(LocalDensity.current) { size.roundToPx() }
    val icon = rememberVantaIcon(e.key, px) { e.info.getBadgedIcon(0) }
    VantaAppIcon(icon, size, modifier)
}

// Draw a Drawable to an ImageBitmap at a fixed pixel size.
fun Drawable.toImageBitmap(px: Int): ImageBitmap {
    val bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
    // Bounds must be set before drawing so the drawable fills the whole px square.
    setBounds(0, 0, px, px)
    draw(Canvas(bmp))
    return bmp.asImageBitmap()
}

@Composable
fun rememberIcon(key: String, px: Int, load: () -> Drawable?): ImageBitmap? {
    val cacheKey = "$key/$px"
    val cached = IconCache.get(cacheKey)
    // Kept per cacheKey, like rememberVantaIcon's state.
    val bmp by key(cacheKey) { produceState(cached, cacheKey) {
        if (value == null) {
            value = withContext(Dispatchers.IO) {
                try { load()?.toImageBitmap(px)?.also { IconCache.put(cacheKey, it) } } catch (_: Exception) { null }
            }
        }
    } }
    return bmp
}
