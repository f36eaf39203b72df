/*
 * Builds a Look from config, with icon shape defaulting to squircle and wall depth to parallax.
 */
package com.galtara.vanta.home

internal suspend fun HomeState.readLook(): Look = Look(
    config.aura(),
    config.glassSolid(),
    config.glassFrost(),
    config.get("look.icon_shape", "squircle"),
    config.get("look.wall_depth", "parallax")
)
