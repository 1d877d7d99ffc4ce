/*
 * Product image model holding one optional URL.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class ProductImage {

    @SerializedName("url")
    var url: String? = null
}
