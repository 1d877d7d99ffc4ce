/*
 * Turns a picked image into an uploadable multipart image: bitmaps and GIFs each get their own
 * wrapper, and any other picker result gives null.
 */
package com.jalverel.helpontour.Extensions

import com.jalverel.helpontour.Misc.BitmapMultipartRequestImageImpl
import com.jalverel.helpontour.Misc.GifMultipartRequestImageImpl
import com.jalverel.helpontour.Misc.ImagePicker
import com.jalverel.helpontour.Misc.MultipartRequestImage

fun ImagePicker.PickerResult.toMultipartRequestImage(): MultipartRequestImage? = when (this) {
    is ImagePicker.BitmapImage -> BitmapMultipartRequestImageImpl(this)
    is ImagePicker.GifImage -> GifMultipartRequestImageImpl(this)
    else -> null
}
