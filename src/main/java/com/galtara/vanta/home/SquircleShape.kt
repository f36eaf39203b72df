/*
 * Traces a superellipse by sampling points around the centre and joining them with straight
 * segments, scaled to fill the size.
 */
package com.galtara.vanta.home

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin

/** Superellipse icon shape ("squircle") — traced, not rounded-rect. */
object SquircleShape : Shape {
    private const val STEPS = 96
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val path = Path()
        // The range includes STEPS, so the last angle repeats the first and the outline meets
        // itself.
        for (i in 0..STEPS) {
            val a = 2.0 * Math.PI * i / STEPS
            val cosA = cos(a)
            val sinA = sin(a)
            // Exponent 0.4 pushes points outward toward the corners: at 45°, cos ≈ 0.707 becomes ≈
            // 0.87, beyond a circle.
            val x = (cx + cosA.sign * cx * abs(cosA).pow(0.4)).toFloat()
            val y = (cy + sinA.sign * cy * abs(sinA).pow(0.4)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}
