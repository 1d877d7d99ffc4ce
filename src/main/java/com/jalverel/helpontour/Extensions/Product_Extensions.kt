/*
 * Derives a product's images and displayed price range from its variants, falling back to the
 * master variant when the variant list is null or empty.
 */
package com.jalverel.helpontour.Extensions

import com.jalverel.helpontour.Models.Product
import com.jalverel.helpontour.Models.ProductVariant

val Product.imageUrls: List<String>?
    get() {
        return master?.imageUrls
    }

val Product.productPriceRange: String
    get() {
        val minPriceVariant = variantWithLowestprice
        val maxPriceVariant = variantWithHighestprice

        // Matching prices, including both ends resolving to master, show one price; e.g. prices 5
        // and 10 give the lower display price, a dash, then the higher.
        val isEqualPrice = minPriceVariant?.price == maxPriceVariant?.price

        return if (isEqualPrice) minPriceVariant?.displayPrice ?: ""
        else "${minPriceVariant?.displayPrice ?: ""} - ${maxPriceVariant?.displayPrice ?: ""}"
    }

val Product.variantWithLowestprice: ProductVariant?
    get() {
        return variants?.let { prodVariants ->
            if (prodVariants.isNotEmpty()) {
                var minPriceVariant: ProductVariant? = null
                // A null price counts as 0, and ties keep the earlier variant because the
                // comparison is strict.
                prodVariants.forEach { variant ->
                    if (minPriceVariant == null || (variant.price?.toFloat()
                            ?: 0.0f) < (minPriceVariant?.price?.toFloat() ?: 0.0f)
                    ) {
                        minPriceVariant = variant
                    }
                }
                minPriceVariant
            } else master
        } ?: master
    }

val Product.variantWithHighestprice: ProductVariant?
    get() {
        return variants?.let { prodVariants ->
            if (prodVariants.isNotEmpty()) {
                var maxPriceVariant: ProductVariant? = null
                // Mirrors the lowest-price scan with the comparison reversed, so a null-priced
                // variant, counted as 0, wins only if no price is higher.
                prodVariants.forEach { variant ->
                    if (maxPriceVariant == null || (variant.price?.toFloat()
                            ?: 0.0f) > (maxPriceVariant?.price?.toFloat() ?: 0.0f)
                    ) {
                        maxPriceVariant = variant
                    }
                }
                maxPriceVariant
            } else master
        } ?: master
    }
