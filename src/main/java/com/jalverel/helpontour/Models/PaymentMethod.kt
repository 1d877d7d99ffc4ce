/*
 * A payment method known only by its id.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class PaymentMethod(@SerializedName("id") val id: Int)
