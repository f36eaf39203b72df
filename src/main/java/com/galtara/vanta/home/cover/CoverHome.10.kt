/*
 * Renders the media panel from HomeState's media value. With no media it shows an empty
 * placeholder and stops. Otherwise it lays a faded, blurred copy of the artwork behind a centered
 * column that holds the artwork, title, optional artist, progress and three transport orbs. Every
 * tap calls back into HomeState (openMedia, previous, togglePlay, next), so the panel keeps no
 * state of its own and redraws from what HomeState exposes.
 */
package com.galtara.vanta.home.cover

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.Orb
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press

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
        Box(Modifier.press(onTap = state::openMedia), contentAlignment = Alignment.TopStart) {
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
            Orb(size = 38.dp, modifier = Modifier.press(onTap = state::previous)) {}
            // m.playing drives both the orb's active look and which glyph the canvas draws.
            Orb(size = 50.dp, active = m.playing, modifier = Modifier.press(onTap = state::togglePlay)) {
                // Pause bar while playing, play triangle otherwise.
                Canvas(Modifier.size(20.dp)) {
                    // Offsets and sizes here are raw pixels in the DrawScope, so the glyph does
                    // not scale with the 20.dp canvas.
                    if (m.playing) drawRect(Color.White, Offset(7f, 6f), Size(5f, 20f))
                    else drawPath(Path().apply { moveTo(8f, 6f); lineTo(21f, 16f); lineTo(8f, 26f); close() }, Color.White)
                }
            }
            Orb(size = 38.dp, modifier = Modifier.press(onTap = state::next)) {}
        }
        Spacer(Modifier.weight(1f))
    }
    }
}
