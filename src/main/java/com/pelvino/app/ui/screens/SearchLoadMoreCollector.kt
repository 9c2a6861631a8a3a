/*
 * Flow collector that calls SearchViewModel.loadMore for each true value it receives and ignores
 * false values.
 */
package com.pelvino.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector

private class SearchLoadMoreCollector(
    private val vm: SearchViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            vm.loadMore()
        }
    }
}
