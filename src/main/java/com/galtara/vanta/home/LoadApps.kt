/*
 * Returns the app list by handing off to the state's apps loader.
 */
package com.galtara.vanta.home

internal suspend fun HomeState.loadApps(): List<AppEntry> = apps.load()
