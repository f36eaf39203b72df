package com.galtara.vanta.home.cover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtara.vanta.core.Glyph
import com.galtara.vanta.core.VantaTokens
import com.galtara.vanta.core.accentEdge
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.home.HomeState
import com.galtara.vanta.home.MediaInfo
import com.galtara.vanta.home.VText
import com.galtara.vanta.home.press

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
            .vantaGlass(VantaTokens.radiusOrb, tintA = if (info.playing) 0.40f else 0f, fog = VantaTokens.frostChip)
            .padding(start = 6.dp, top = 5.dp, end = 6.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Art(info, 26.dp, 13.dp)
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the text column all width left after the art, spacer and 26 dp toggle,
        // so long text is cut at one line rather than pushing the toggle out.
        Column(Modifier.weight(1f)) {
            VText(info.title, size = 11.sp, maxLines = 1)
            // A blank artist drops the second line entirely, leaving only the title.
            if (info.artist.isNotBlank()) {
                VText(info.artist, size = 9.5.sp, maxLines = 1, color = VantaTokens.textDim)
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
