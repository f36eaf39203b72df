/*
 * Flow collector that copies each emitted Boolean into the state's dnd flag.
 */
package com.galtara.vanta.home

import kotlinx.coroutines.flow.FlowCollector

internal class DndCollector(private val state: HomeState) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) { state.dnd = value }
}
