/*
 * Error body whose error_description is null when it is absent.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class ErrorMessage {

    @SerializedName("error_description")
    var errorDescription: String? = null
}
