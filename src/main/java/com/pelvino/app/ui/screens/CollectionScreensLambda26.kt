package com.pelvino.app.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pelvino.app.data.DeviceMusic
import com.pelvino.app.data.LibraryRepo
import com.pelvino.app.ui.MainViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.CoroutineScope

/**
 * Item builder for the collection screen. Every field is a val fixed at construction, so new plain
 * values such as title, sel or clearing take effect only through a new instance.
 */
internal class CollectionScreensLambda26(
    private val `$title`: String,
    private val `$paged`: List<Json>,
    private val `$shown`: List<Json>,
    private val `$open`: String,
    private val `$items`: MainViewModel,
    private val `$model`: Function0<*>,
    private val `$offsets`: MutableState<Offsets>,
    private val `$pageStart`: MutableState<List<Int>>,
    private val `$onSong`: Function1<*, *>,
    private val `$sel`: Long,
    private val `$top`: MutableState<List<Bitmap?>>,
    private val `$side`: MutableState<List<Bitmap?>>,
    private val `$con`: MutableState<Array<Bitmap?>>,
    private val `$roots`: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val `$saving`: DeviceMusic,
    private val `$clearing`: Boolean,
    private val `$toSave`: SnapshotStateList<com.pelvino.app.data.Song>,
    private val `$saveAll`: State<Boolean>,
    private val `$saveResult`: State<String?>,
    private val `$openAlbum`: CoroutineScope,
    private val `$repo`: LibraryRepo,
) : Function1<LazyListScope, Unit> {
  /**
   * MutableState and SnapshotStateList arguments are passed as the same objects, so writes made
   * during item building reach the caller's state. The LazyListScope always goes last.
   */
  override fun invoke(p1: LazyListScope): Unit {
    return collectionScreenLazyItems(`$title`, `$paged`, `$shown`, `$open`, `$items`, `$model`, `$offsets`, `$pageStart`, `$onSong`, `$sel`, `$top`, `$side`, `$con`, `$roots`, `$saving`, `$clearing`, `$toSave`, `$saveAll`, `$saveResult`, `$openAlbum`, `$repo`, p1)
  }
}
