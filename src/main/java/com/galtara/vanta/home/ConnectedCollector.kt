/*
 * Flow collector that registers sessions and then refreshes media on each true emission; false
 * emissions do nothing.
 */
package com.galtara.vanta.home

import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedCollector(private val state: HomeState) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) { state.registerSessions(); state.refreshMedia() }
    }
}
