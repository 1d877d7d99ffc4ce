/*
 * Holds the styling settings for a join-and-shop flow, decoded by kotlinx.serialization into one
 * root object with one nested section per screen: product list, product, cart, review order and
 * checkout complete. These classes only hold values and do no checking of their own.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all five hyphenated keys are present.
 */
@Serializable
class JoinAndShopNative(
    @SerialName("product-list")
    val productList: ProductList,
    val product: Product,
    val cart: Cart,
    @SerialName("review-order")
    val reviewOrder: ReviewOrder,
    @SerialName("checkout-complete")
    val checkoutComplete: CheckoutComplete
) {
    @Serializable
    class ProductList(
        @SerialName("price-background")
        val priceBackground: String
    )

    @Serializable
    class Product(
        val title: TitleWithLineHeightImpl,
        @SerialName("price-range")
        val priceRange: TitleWithLineHeightImpl
    )

    /**
     * Cart and ReviewOrder each declare their own price-titles-label and price-values-label keys,
     * so each screen is styled separately.
     */
    @Serializable
    class Cart(
        @SerialName("remove-button-text-color")
        val removeButtonTextColor: String,
        @SerialName("remove-confirmation")
        val removeConfirmation: RemoveConfirmation,
        @SerialName("price-titles-label")
        val priceTitlesLabel: TitleImpl,
        @SerialName("price-values-label")
        val priceValuesLabel: TitleImpl,
    ) {
        /**
         * Colors stay raw strings here, so a malformed value only shows up where it is used.
         */
        @Serializable
        class RemoveConfirmation(
            @SerialName("title-color")
            val titleColor: String,
            @SerialName("confirm-button-color")
            val confirmButtonColor: String,
            @SerialName("decline-button-color")
            val declineButtonColor: String,
        )
    }

    @Serializable
    class ReviewOrder(
        @SerialName("edit-button-color")
        val editButtonColor: String,
        @SerialName("price-titles-label")
        val priceTitlesLabel: TitleImpl,
        @SerialName("price-values-label")
        val priceValuesLabel: TitleImpl,
        @SerialName("total-title-label")
        val totalTitleLabel: TitleImpl,
        @SerialName("total-value-label")
        val totalValueLabel: TitleImpl,
    )

    @Serializable
    class CheckoutComplete(
        @SerialName("background-color")
        val backgroundColor: String,
        val title: TitleWithLineHeightImpl
    )
}
