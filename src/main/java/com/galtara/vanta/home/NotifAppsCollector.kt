/*
 * Flow collector that stores each emitted NotifApp list in the state's notifApps, replacing the
 * previous list.
 */
package com.galtara.vanta.home

import kotlinx.coroutines.flow.FlowCollector

internal class NotifAppsCollector(private val state: HomeState) : FlowCollector<List<NotifApp>> {
    override suspend fun emit(value: List<NotifApp>) { state.notifApps = value }
}
