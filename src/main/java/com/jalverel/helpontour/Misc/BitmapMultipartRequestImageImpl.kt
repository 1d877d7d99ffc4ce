/*
 * Supplies a picked bitmap's bytes for a multipart upload as JPEG, passed to the completion via
 * to2MBJpeg.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.Extensions.to2MBJpeg

class BitmapMultipartRequestImageImpl(private val image: ImagePicker.BitmapImage) : MultipartRequestImage {
    override fun imageData(completion: (ByteArray?) -> Unit) = image.bitmap.to2MBJpeg(completion)
}
