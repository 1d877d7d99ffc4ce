/*
 * Holds the data for the header row: an avatar URL and a verified-icon URL, either of which may be
 * null.
 */
package com.jalverel.helpontour.Modules.publicProfile

class PublicProfileAvatarItem(
    val avatarUrl: String?,
    val verifiedIconUrl: String?
) : PublicProfileItem
