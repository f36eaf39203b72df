/*
 * Builds HomePrefs from the state's config through HomePrefs.read.
 */
package com.galtara.vanta.home

internal suspend fun HomeState.readPrefs(): HomePrefs = HomePrefs.read(config)
