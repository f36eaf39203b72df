/*
 * Shared home-screen building blocks in Jetpack Compose. AppTile puts an app icon and a one-line
 * label inside a column that reacts to taps and long presses through the press modifier. VText
 * renders that label. Entrance staggers how items appear by delaying each one according to its
 * position. GlassTile frames content in a square of frosted glass. Both the press shrink and the
 * entrance animation run on the shared vantaSpring spec.
 */
package com.galtara.vanta.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtara.vanta.core.currentMaskShape
import com.galtara.vanta.core.vantaGlass
import com.galtara.vanta.core.vantaSpring
import com.galtara.vanta.core.VantaTokens
import kotlinx.coroutines.delay

// Single-style text that ellipsizes when it overflows.
@Composable
fun VText(
    text: String, fontSize: TextUnit = 15.sp, color: Color = VantaTokens.text,
    weight: FontWeight? = FontWeight.Normal, modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    letterSpacing: TextUnit = TextUnit.Unspecified, lineHeight: TextUnit = TextUnit.Unspecified,
) = BasicText(
    text = text, modifier = modifier, maxLines = maxLines,
    overflow = TextOverflow.Ellipsis,
    style = TextStyle(color = color, fontSize = fontSize, fontWeight = weight, letterSpacing = letterSpacing, lineHeight = lineHeight),
)

// Press feedback: the element shrinks while pressed and springs back on release.
fun Modifier.press(onLongClick: (() -> Unit)? = null, onClick: () -> Unit): Modifier = composed {
    // Each modified element remembers its own interaction source, which survives recomposition.
    // That same source is handed to combinedClickable, so its press events drive the scale below.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // With no indication set, this shrink to 95% is the only visual press feedback.
    val scale by animateFloatAsState(if (pressed) 0.95f else 1f, vantaSpring(), label = "press")
    this
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .combinedClickable(interaction, indication = null, onClick = onClick, onLongClick = onLongClick)
}

// Staggered entry: item `index` waits index*70ms, then fades, rises and grows into place.
@Composable
fun Entrance(index: Int, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    // The Unit key runs this effect once per entry into composition. Because the Animatable is
    // remembered, recomposing or changing index later does not replay the entrance.
    LaunchedEffect(Unit) {
        // For example, index 3 waits 210 ms and index 0 starts at once.
        delay(index * 70L)
        progress.animateTo(1f, vantaSpring())
    }
    Box(
        Modifier.graphicsLayer {
            // Reading the value inside the layer block updates the transform on each frame without
            // recomposing the content.
            val p = progress.value
            // Only alpha is clamped, while translation and scale take p as it is. At p = 0.5 the
            // item sits 28dp low at scale 0.97.
            alpha = p.coerceIn(0f, 1f)
            // Starts 56dp lower and slides up as the animation completes.
            translationY = (1f - p) * 56.dp.toPx()
            scaleX = 0.94f + 0.06f * p
            scaleY = 0.94f + 0.06f * p
        }
    ) { content() }
}

@Composable
fun AppTile(
    e: AppEntry, onClick: () -> Unit, onLongClick: () -> Unit,
    modifier: Modifier = Modifier, size: Dp = 60.dp, showLabel: Boolean = true,
) {
    // The haptic handle is read during composition because the long-click lambda cannot read a
    // CompositionLocal itself.
    val haptic = LocalHapticFeedback.current
    // Only long presses vibrate. Plain taps go straight to onClick.
    Column(
        modifier = modifier.press(onLongClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress); onLongClick() }, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(e, size)
        if (showLabel) {
            Spacer(Modifier.height(6.dp))
            // The label is 16dp wider than the icon, so a 60dp icon gets 76dp, minus 2dp padding
            // on each side. Text that does not fit on one line is ellipsized.
            VText(e.label, fontSize = 11.sp, color = VantaTokens.textDim, modifier = Modifier.width(size + 16.dp).padding(horizontal = 2.dp), maxLines = 1)
        }
    }
}

// Square glass tile clipped to the current mask shape, content centered.
@Composable
fun GlassTile(
    size: Dp, dim: Boolean = false, content: @Composable () -> Unit,
) {
    // Clipping comes before vantaGlass, so the glass is drawn inside the mask shape. The first
    // glass argument grows with size: 60dp gives 21.6dp. Setting dim swaps in the dimmer edge
    // color.
    Box(
        Modifier.size(size)
            .clip(currentMaskShape)
            .vantaGlass(size * 0.36f, if (dim) VantaTokens.edgeDim else VantaTokens.edge, tint = VantaTokens.frostChip),
        contentAlignment = Alignment.Center,
    ) { content() }
}
