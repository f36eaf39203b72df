/*
 * Waits 400 milliseconds, then snaps the drawer closed; cancelling the coroutine during the wait
 * skips the snap.
 */
package com.galtara.vanta.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SnapClosedAfterDelay(private val ctrl: DrawerCtrl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(400)
        ctrl.snapClosed()
    }
}
