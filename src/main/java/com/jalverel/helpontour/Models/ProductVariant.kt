/*
 * Models a product variant from JSON with price, SKU, images and option values. The private option
 * list is exposed only through a presence flag and a combined title.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class ProductVariant (@SerializedName("id") val id: Int) {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("price")
    var price: String? = null

    @SerializedName("display_price")
    var displayPrice: String? = null

    @SerializedName("is_master")
    var isMaster: Boolean? = null

    @SerializedName("sku")
    var sku: String? = null

    @SerializedName("option_values")
    private var optionValues: List<ProductVariantOption>? = null

    @SerializedName("images")
    var images: List<ProductImage>? = null

    /**
     * This is false for both a null list and an empty list.
     */
    val hasOptionValues: Boolean
        get() = if (optionValues == null) false else optionValues!!.isNotEmpty()

    /**
     * The options are joined in ascending `optionTypeId` order with single spaces. For example,
     * "Red" with type 2 and "Large" with type 1 give "Large Red". The method falls back to `name`
     * only when the list is null, so an empty list returns an empty title.
     */
    fun getOptionTitle(): String? {
        if (optionValues == null) return name

        val title = StringBuilder()
        for (option in optionValues!!.sortedBy { it.optionTypeId }) {
            if (title.length > 0) {
                title.append(" ")
            }

            title.append(option.name ?: "")
        }

        return title.toString()
    }

    internal class ProductVariantOption(@SerializedName("id") val id: Int) {

        @SerializedName("name")
        var name: String? = null

        @SerializedName("option_type_id")
        var optionTypeId: Int? = null

    }
}
