/*
 * Renders YtmShelves with the current value of shelves and passes main and openYtm straight
 * through; reading shelves.value here makes this item recompose when that state changes.
 */
package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.pelvino.app.data.YtmCard
import com.pelvino.app.data.YtmShelf
import com.pelvino.app.ui.MainViewModel

private class YtmShelvesItem(private val main: MainViewModel, private val openYtm: (YtmCard) -> Unit, private val shelves: State<List<YtmShelf>>) {
    
@Composable
operator fun LazyItemScope.invoke() { YtmShelves(main, shelves.value, openYtm) }

}
