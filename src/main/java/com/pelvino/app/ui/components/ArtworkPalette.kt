package com.pelvino.app.ui.components

import androidx.palette.graphics.Palette

/**
 * Palette.generate() runs synchronously on the calling thread. Call this away from the main thread
 * for large bitmaps.
 */
internal fun artworkPalette(bmp: android.graphics.Bitmap): androidx.palette.graphics.Palette =
    Palette.from(bmp).generate()
