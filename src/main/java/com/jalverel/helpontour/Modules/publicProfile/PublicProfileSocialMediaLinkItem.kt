/*
 * Groups a user's social media links into one profile row, each link tagged with its network.
 */
package com.jalverel.helpontour.Modules.publicProfile

class PublicProfileSocialMediaLinkItem(
    val links: List<SocialMediaLink>,
) : PublicProfileItem {
    enum class SocialMedia {
        TWITTER, FACEBOOK, INSTAGRAM
    }

    class SocialMediaLink(val socialMedia: SocialMedia, val link: String)
}
