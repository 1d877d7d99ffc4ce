package com.jalverel.helpontour.Extensions

import com.jalverel.helpontour.Models.ProductVariant

val ProductVariant.imageUrls: List<String>
    get() {
        // A null image list gives an empty list, and images without a url are dropped.
        val images = this.images?.mapNotNull {
            it.url
        } ?: listOf()
        // 10.0.2.2 reaches the host machine's localhost from the Android emulator
        return images.map {
            it.replace("localhost", "10.0.2.2")
        }
    }
