/*
 * Gson model of an author; every field is nullable, the id too. Message.toUIModel reads its
 * username, profile URL and avatar URL.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class Author(@SerializedName("id") val id: Int?) {

    @SerializedName("username")
    var username: String? = null

    @SerializedName("avatar_url")
    var avatarUrl: String? = null

    @SerializedName("badge_icon_url")
    var badgeIconUrlString: String? = null

    @SerializedName("public_profile_url")
    var publicProfileUrl: String? = null
}
