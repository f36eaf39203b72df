/*
 * Wraps state.launch(entry) as a callback with no arguments, bound to one state and entry pair.
 */
package com.galtara.vanta.home.cover

import com.galtara.vanta.home.AppEntry
import com.galtara.vanta.home.HomeState

internal class AppLaunchAction(private val state: HomeState, private val entry: AppEntry) : () -> Unit {
    override fun invoke() = state.launch(entry)
}
