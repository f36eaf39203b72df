/*
 * The launcher's look: the auras that look.aura can name, the design tokens every screen reads,
 * VantaTheme that puts the chosen aura, solid-glass flag and frost into those tokens, and the
 * shared spring, glass panel, depth shadow and layer backdrop. The tokens are plain properties,
 * since drawing code reads them too; the aura colours among them are backed by snapshot state, so
 * a new aura recolours every reader, accentEdge included.
 */
package com.galtara.vanta.core

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape

object VantaAuras {
    val default = Aura("nebula", "Nebula", Color(0xFF7FD8FF), Color(0xFF3A6C86), Color(0xFF2A8BD0), Color(0xFF9A7BFF), Color(0xFFBFEFFF))
    /** Every aura look.aura can name, by id; an unknown id gets the default. */
    val all = listOf(
        default,
        Aura("ember", "Ember", Color(0xFFFFA36B), Color(0xFF8A5232), Color(0xFFE0622A), Color(0xFFFF6F91), Color(0xFFFFE0C2)),
        Aura("moss", "Moss", Color(0xFF8FE3A1), Color(0xFF41704B), Color(0xFF3FAE62), Color(0xFF6FA8FF), Color(0xFFD6FFE0)),
        Aura("rose", "Rose", Color(0xFFFF8FC8), Color(0xFF84446A), Color(0xFFD6468F), Color(0xFFB07BFF), Color(0xFFFFD9EC)),
    )
}

object VantaTokens {
    /** Set by VantaTheme from HomeState's look. */
    internal var aura by mutableStateOf(VantaAuras.default)
    internal var solid by mutableStateOf(false)
    internal var frost by mutableFloatStateOf(1f)

    val text = Color(0xFFF4F4FA)
    val textDim = Color(0xFFA3A3B8)
    val edge: Color get() = aura.edge
    val edgeDim: Color get() = aura.edgeDim
    val violet: Color get() = aura.violet
    val ice: Color get() = aura.ice
    val danger = Color(0xFFFF5A6E)
    val bg = Color(0xFF06060B)

    val radiusSheet = 28.dp
    /** Larger than any pill it rounds, so the corners meet in a full half circle. */
    val radiusOrb = 100.dp
    val radiusCard = 22.dp

    /** Frost: how milky a glass fill is, before the look's own frost scales it. */
    const val frostChip = 0.10f
    const val frostSheet = 0.16f
}

/** The aura's edge colour, the accent of the cover's panels. */
val accentEdge: Color @Composable get() = VantaTokens.edge

@Composable
fun VantaTheme(solid: Boolean, aura: Aura, frost: Float, content: @Composable () -> Unit) {
    VantaTokens.aura = aura
    VantaTokens.solid = solid
    VantaTokens.frost = frost
    content()
}

/** The one spring every Vanta motion uses: a soft bounce that settles quickly. */
fun <T> vantaSpring(): SpringSpec<T> = spring(dampingRatio = 0.78f, stiffness = Spring.StiffnessMediumLow)

/**
 * A rounded glass panel behind the content: a frosted fill and a hairline edge, both scaled by
 * alpha (0 draws nothing). Solid glass swaps the frost for an opaque dark fill.
 */
fun Modifier.vantaGlass(
    shape: Dp,
    edge: Color = VantaTokens.edge,
    alpha: Float = 1f,
    tint: Float = VantaTokens.frostChip,
): Modifier = drawWithContent {
    if (alpha > 0f) {
        val r = CornerRadius(shape.toPx().coerceAtMost(size.minDimension / 2f))
        val fill = if (VantaTokens.solid) Color(0xFF15151F)
        else Color.White.copy(alpha = (tint * VantaTokens.frost).coerceIn(0f, 1f))
        drawRoundRect(Color(0xFF0C0C14).copy(alpha = 0.55f * alpha), cornerRadius = r)
        drawRoundRect(fill.copy(alpha = fill.alpha * alpha), cornerRadius = r)
        drawRoundRect(edge.copy(alpha = 0.35f * alpha), cornerRadius = r, style = Stroke(1.dp.toPx()))
    }
    drawContent()
}

/** Lifts the element off the wall with a soft shadow; amount 1 is a 20dp elevation. */
fun Modifier.vantaDepth(amount: Float): Modifier =
    shadow((amount * 20f).dp, RoundedCornerShape(VantaTokens.radiusOrb), clip = false)

/** A layer the home screen's base UI is recorded into, for the overlays drawn above it. */
class LayerBackdrop internal constructor(internal val layer: GraphicsLayer)

val LocalBackdrop: ProvidableCompositionLocal<LayerBackdrop?> = staticCompositionLocalOf { null }

@Composable
fun rememberLayerBackdrop(): LayerBackdrop {
    val layer = rememberGraphicsLayer()
    return remember(layer) { LayerBackdrop(layer) }
}

/** Draws content through the backdrop's layer, so the layer always holds the latest frame. */
@Composable
fun BackdropSource(backdrop: LayerBackdrop, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(modifier.drawWithContent {
        backdrop.layer.record { this@drawWithContent.drawContent() }
        drawLayer(backdrop.layer)
    }) { content() }
}
