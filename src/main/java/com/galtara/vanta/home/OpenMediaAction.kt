/*
 * Callback that forwards each invocation to the home state's media opener.
 */
package com.galtara.vanta.home

internal class OpenMediaAction(private val state: HomeState) : () -> Unit {
    override fun invoke() {
        state.openMedia()
    }
}
