/*
 * Bundles one control's glyph string, label, on flag and click handler.
 */
package com.galtara.vanta.home.cover

internal class Control(
    val glyph: String,
    val label: String,
    val on: Boolean,
    val onClick: () -> Unit,
)
