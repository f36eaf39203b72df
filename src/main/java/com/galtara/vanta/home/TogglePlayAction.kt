/*
 * Callback that forwards each invocation to the home state's play toggle.
 */
package com.galtara.vanta.home

internal class TogglePlayAction(private val state: HomeState) : () -> Unit {
    override fun invoke() {
        state.togglePlay()
    }
}
