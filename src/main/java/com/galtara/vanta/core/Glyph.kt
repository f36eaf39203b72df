/*
 * Line glyphs and orbs. Glyph strokes SVG path data laid out in a 24-unit box, scaled to the size
 * asked for; the Glyph object holds the path strings shared between screens. Orb is the round
 * glass button the cover's panels are built from, lit in the accent colour when on.
 */
package com.galtara.vanta.core

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Glyph {
    /** Four squares in a 2×2 grid: the trailing "All apps" tile. */
    const val Grip = "M5 5h5v5H5zM14 5h5v5h-5zM5 14h5v5H5zM14 14h5v5h-5z"
}

@Composable
fun Glyph(path: String, size: Dp, tint: Color = VantaTokens.text, modifier: Modifier = Modifier) {
    val parsed = remember(path) { PathParser().parsePathString(path).toPath() }
    Canvas(modifier.size(size)) {
        // The stroke is set in path units, so it thickens with the glyph: 1.7 of 24.
        scale(this.size.width / 24f, pivot = Offset.Zero) {
            drawPath(parsed, tint, style = Stroke(1.7f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

@Composable
fun Orb(size: Dp, modifier: Modifier = Modifier, lit: Boolean = false, content: @Composable BoxScope.() -> Unit) {
    val accent = accentEdge
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(if (lit) accent.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.08f * VantaTokens.frost + 0.02f))
            .border(1.dp, if (lit) accent else VantaTokens.edgeDim.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center,
        content = content,
    )
}
