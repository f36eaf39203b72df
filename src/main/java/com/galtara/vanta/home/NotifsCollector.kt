/*
 * Flow collector that stores each emitted NotifEntry list in the state's notifs, replacing the
 * previous list.
 */
package com.galtara.vanta.home

import kotlinx.coroutines.flow.FlowCollector

internal class NotifsCollector(private val state: HomeState) : FlowCollector<List<NotifEntry>> {
    override suspend fun emit(value: List<NotifEntry>) { state.notifs = value }
}
