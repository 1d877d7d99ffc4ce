/*
 * Gson-mapped menu entry: an id, type and visibility strings, and one nullable params object for
 * each kind of item. Any field missing from the JSON stays null, so callers must null-check the
 * params they read.
 */
package com.jalverel.helpontour.Models.app_confguration

import com.google.gson.annotations.SerializedName

class MenuItem (

    @SerializedName("id") val id: Int
) {
    @SerializedName("item_type") var itemType: String? = null
    @SerializedName("visibility") var visibility: String? = null
    @SerializedName("notifications_item_params") var notificationsItemParams: NotificationsItemParams? = null
    @SerializedName("link_item_params") var linkItemParams: LinkItemParams? = null
    @SerializedName("scanner_item_params") var scannerItemParams: ScannerItemParams? = null
    @SerializedName("profile_item_params") var profileItemParams: ProfileItemParams? = null
    @SerializedName("membership_link_item_params") var membershipLinkItemParams: MembershipLinkItemParams? = null
}
