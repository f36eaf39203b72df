/*
 * Holds a named color theme whose accentHex renders the edge color as uppercase #RRGGBB text.
 */
package com.galtara.vanta.core

import androidx.compose.ui.graphics.Color

data class Aura(
    val id:    String,
    val label: String,
    val edge:  Color,
    val edgeDim: Color,
    val glow:  Color,
    val violet: Color,
    val ice:   Color,
) {
    val accentHex: String
        get() {
            val r = (edge.red   * 255).toInt()
            val g = (edge.green * 255).toInt()
            val b = (edge.blue  * 255).toInt()
            // Channels are 0..1 floats truncated to 0..255, so pure red gives #FF0000.
            return "#%06X".format((r shl 16 or (g shl 8) or b) and 0xFFFFFF)
        }
}
