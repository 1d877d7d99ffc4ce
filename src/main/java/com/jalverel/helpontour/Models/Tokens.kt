/*
 * Access and refresh token pair read from JSON.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class Tokens(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String
)
