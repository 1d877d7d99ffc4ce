package com.jalverel.helpontour.Extensions

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Lowers the JPEG quality in steps of 10 until the data fits in 2 MB.
 */
fun Bitmap.to2MBJpeg(completion: (ByteArray?) -> Unit) {
    var quality = 100
    var data: ByteArray
    do {
        val stream = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.JPEG, quality, stream)
        data = stream.toByteArray()
        quality -= 10
    } while (data.size > 2 * 1024 * 1024 && quality > 0)
    completion(data)
}
