package com.jalverel.helpontour.Misc

/**
 * Image data to upload as a multipart part; null when none could be produced.
 */
interface MultipartRequestImage {
    fun imageData(completion: (ByteArray?) -> Unit)
}
