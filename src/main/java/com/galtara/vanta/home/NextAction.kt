/*
 * Callback that forwards each invocation to the home state's next method.
 */
package com.galtara.vanta.home

internal class NextAction(private val state: HomeState) : () -> Unit {
    override fun invoke() {
        state.next()
    }
}
