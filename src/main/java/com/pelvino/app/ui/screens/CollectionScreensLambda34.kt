package com.pelvino.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.pelvino.app.data.Mix
import com.pelvino.app.ui.MainViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

/**
 * Lazy-list builder for a Mix. It forwards its seven captured values and the LazyListScope to
 * mixLazyItems; offset is the only writable state among them.
 */
internal class CollectionScreensLambda34(
    private val `$title`: Mix,
    private val `$songs`: List<Json>,
    private val `$items`: MainViewModel,
    private val `$model`: Function0<*>,
    private val `$offset`: MutableState<Int>,
    private val `$pageStart`: State<List<Int>>,
    private val `$onSong`: State<Boolean>,
) : Function1<LazyListScope, Unit> {
  override fun invoke(p1: LazyListScope): Unit {
    return mixLazyItems(`$title`, `$songs`, `$items`, `$model`, `$offset`, `$pageStart`, `$onSong`, p1)
  }
}
