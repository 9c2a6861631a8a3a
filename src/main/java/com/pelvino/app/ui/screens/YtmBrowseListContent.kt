package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.pelvino.app.ui.MainViewModel

/**
 * Bundles the screen's states so the list builder can be passed as an object; invoke forwards
 * them, in this order, to ytmBrowseListContent.
 */
class YtmBrowseListContent(
    val main: MainViewModel,
    val onBack: () -> Unit,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val mutableState5: MutableState<*>,
    val mutableState6: MutableState<*>,
    val state1: State<*>,
    val state2: State<*>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        ytmBrowseListContent(main, onBack, mutableState1, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6, state1, state2, listScope)
    }
}
