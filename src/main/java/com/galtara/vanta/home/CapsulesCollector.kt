/*
 * Flow collector that stores each emitted Capsule list in the state's capsules, replacing the
 * previous list.
 */
package com.galtara.vanta.home

import kotlinx.coroutines.flow.FlowCollector

internal class CapsulesCollector(private val state: HomeState) : FlowCollector<List<Capsule>> {
    override suspend fun emit(value: List<Capsule>) { state.capsules = value }
}
