/*
 * Groups display settings: an Aura, solid flag, frost amount, icon shape, wall depth.
 */
package com.galtara.vanta.home

import com.galtara.vanta.core.Aura

internal data class Look(
    val aura: Aura,
    val solid: Boolean,
    val frost: Float,
    val iconShape: String,
    val wallDepth: String,
)
