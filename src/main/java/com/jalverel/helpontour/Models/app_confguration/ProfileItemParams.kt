/*
 * Gson-mapped settings for a profile menu item. Separate member icon and title values sit beside
 * the default ones, and any of these may be null.
 */
package com.jalverel.helpontour.Models.app_confguration

import com.google.gson.annotations.SerializedName

class ProfileItemParams(
    @SerializedName("id")               val id: Int
) {
    @SerializedName("icon")                 var icon: String? = null
    @SerializedName("member_icon")          var memberIcon: String? = null
    @SerializedName("member_icon_color")    var memberIconColor: String? = null
    @SerializedName("title")                var title: String? = null
    @SerializedName("member_title")         var memberTitle: String? = null
}
