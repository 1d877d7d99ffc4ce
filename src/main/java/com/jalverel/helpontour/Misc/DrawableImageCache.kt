/*
 * Keeps drawables in one process-wide in-memory map keyed by tint and name, so an untinted "logo"
 * is stored under "null_logo". Bitmaps over 307,200 bytes are not stored.
 */
package com.jalverel.helpontour.Misc

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class DrawableImageCache {
    private val imageCache = mutableMapOf<String, Drawable>()
    private val maxBitmapSize = 1024 * 300

    fun getDrawable(name: String, color: Int? = null): Drawable? =
        imageCache[generateKey(name, color)]

    fun setDrawable(drawable: Drawable, name: String, color: Int? = null) {
        // A drawable that is not a BitmapDrawable counts as size 0 and is always stored.
        if ((drawable as? BitmapDrawable)?.bitmap?.byteCount ?: 0 > maxBitmapSize) return

        imageCache[generateKey(name, color)] = drawable
    }

    fun clear() = imageCache.clear()

    private fun generateKey(name: String, color: Int? = null) = "${color?.toString() ?: "null"}_$name"

    companion object {
        val shared = DrawableImageCache()
    }
}
