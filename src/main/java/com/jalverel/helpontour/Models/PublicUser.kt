/*
 * User profile as seen publicly, mapped by Gson. The social links map from keys ending in `_url`
 * to shorter property names. Data-class equality compares all nine constructor fields, so users
 * with the same id but edited fields are unequal.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

data class PublicUser(
    @SerializedName("id") val id: Int,
    @SerializedName("username") var username: String? = null,
    @SerializedName("first_name") var firstName: String? = null,
    @SerializedName("bio") var bio: String? = null,
    @SerializedName("avatar_url") var avatarUrl: String? = null,
    @SerializedName("verified_icon_url") var verifiedIconUrl: String? = null,
    @SerializedName("instagram_url") var instagram: String? = null,
    @SerializedName("facebook_url") var facebook: String? = null,
    @SerializedName("twitter_url") var twitter: String? = null

)
