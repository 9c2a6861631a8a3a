/*
 * Takes Boolean signals from a flow and asks the view model for more results only when the signal
 * is true and the source is BUSCAR.
 */
package com.pelvino.app.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val vm: SearchViewModel,
    private val fonte: MutableState<Fonte>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && fonte.value == Fonte.BUSCAR) vm.loadMore()
    }
}
