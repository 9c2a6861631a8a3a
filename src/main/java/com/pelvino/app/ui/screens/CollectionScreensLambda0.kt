package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.pelvino.app.ui.MainViewModel
import kotlin.jvm.functions.Function1

/**
 * Holds the values captured for a lazy-list content block and passes them to
 * collectionScreenLazyContent in declaration order, with the receiving LazyListScope last.
 */
internal class CollectionScreensLambda0(
    private val `$name`: Function1<*, *>,
    private val `$items`: State<List<Json>>,
    private val `$pageSize`: State<Int>,
    private val `$openList`: State<*>,
    private val `$offset`: MutableState<Int>,
    private val `$loading`: State<Boolean>,
    private val `$model`: Function1<*, *>,
    private val `$fav`: MainViewModel,
    private val `$onDone`: Function1<*, *>,
) : Function1<LazyListScope, Unit> {
  override fun invoke(p1: LazyListScope): Unit {
    return collectionScreenLazyContent(`$name`, `$items`, `$pageSize`, `$openList`, `$offset`, `$loading`, `$model`, `$fav`, `$onDone`, p1)
  }
}
