/*
 * Gson model of the artist's store data URLs; either may be missing.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class ArtistSettings {

    @SerializedName("store_subscriptions_data_url")
    var storeSubscriptionsDataUrl: String? = null

    @SerializedName("store_products_data_url")
    var storeProductsDataUrl: String? = null
}
