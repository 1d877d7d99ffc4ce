/*
 * Live stats of a stream; viewersCount stays null when absent.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class LivestreamStats {

    @SerializedName("viewers_count")
    var viewersCount: Int? = null
}
