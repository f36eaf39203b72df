/*
 * Returns the dock setting and the cards URL, trimming whitespace from the URL only.
 */
package com.galtara.vanta.home

internal suspend fun HomeState.readDockAndZoUrl(): Pair<String, String> =
    Pair(config.get("home.dock"), config.get("home.zo_cards_url").trim())
