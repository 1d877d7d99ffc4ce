/*
 * Holds one payment as Gson maps it from JSON, carrying the amount both raw and display-ready and
 * its payment method.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class Payment (@SerializedName("id") val id: Int) {

    @SerializedName("amount")
    var amount: String? = null

    @SerializedName("display_amount")
    var displayAmount: String? = null

    @SerializedName("payment_method_id")
    var paymentMethodId: Int? = null

    @SerializedName("payment_method")
    var paymentMethod: PaymentMethod? = null

}
