/*
 * Gson model of a cart whose line items are known only by id.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * The Solidus cart.
 */
class Order {

    @SerializedName("line_items")
    var lineItems: List<LineItem>? = null

    class LineItem(@SerializedName("id") val id: Int)
}
