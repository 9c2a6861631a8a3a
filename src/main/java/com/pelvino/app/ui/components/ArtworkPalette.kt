/*
 * Builds a colour Palette from a bitmap, synchronously on the calling thread.
 */
package com.pelvino.app.ui.components

import android.graphics.Bitmap
import androidx.palette.graphics.Palette

internal fun artworkPalette(bmp: Bitmap): Palette =
    Palette.from(bmp).generate()
