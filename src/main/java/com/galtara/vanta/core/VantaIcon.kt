/*
 * App icons in the look's icon shape. LocalIconShape carries look.icon_shape down the tree and
 * currentMaskShape turns it into a Shape (squircle unless circle, rounded or square is named). A
 * VantaIcon is an icon rendered once to a bitmap; VantaAppIcon draws it in the mask shape, or a
 * plain glass tile while it loads.
 */
package com.galtara.vanta.core

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.galtara.vanta.home.SquircleShape
import com.galtara.vanta.home.toImageBitmap

val LocalIconShape: ProvidableCompositionLocal<String> = compositionLocalOf { "squircle" }

val currentMaskShape: Shape
    @Composable get() = when (LocalIconShape.current) {
        "circle" -> CircleShape
        "rounded" -> RoundedCornerShape(24)
        "square" -> RectangleShape
        else -> SquircleShape
    }

class VantaIcon(val bitmap: ImageBitmap)

fun Drawable.vantaIconFrom(px: Int): VantaIcon? = if (px > 0) VantaIcon(toImageBitmap(px)) else null

@Composable
fun VantaAppIcon(icon: VantaIcon?, size: Dp, modifier: Modifier = Modifier) {
    if (icon != null) Image(icon.bitmap, null, modifier.size(size).clip(currentMaskShape))
    else Box(modifier.size(size).clip(currentMaskShape).vantaGlass(size * 0.36f))
}
