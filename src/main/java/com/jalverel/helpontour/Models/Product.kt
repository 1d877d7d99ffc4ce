/*
 * Gson model of a product with its master variant and its other variants, either possibly absent.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * A Solidus store product.
 */
class Product(@SerializedName("id") val id: Int) {

    @SerializedName("master")
    var master: ProductVariant? = null

    @SerializedName("variants")
    var variants: List<ProductVariant>? = null
}
