/*
 * Renders the current error message as an empty-state list item; callers must add it only while
 * the error state is non-null.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.pelvino.app.ui.components.EmptyState

internal class YtmBrowseErrorItem(
    private val errorState: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyState("Não abriu", errorState.value!!)
    }
}
