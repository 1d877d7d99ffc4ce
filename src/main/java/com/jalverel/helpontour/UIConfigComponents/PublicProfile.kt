/*
 * Holds public profile settings decoded by kotlinx.serialization from hyphenated JSON keys: three
 * social icon strings and captions for the bio and first-name attributes.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any of the five keys is missing.
 */
@Serializable
class PublicProfile(
    @SerialName("twitter-icon")
    val twitterIcon: String,

    @SerialName("facebook-icon")
    val facebookIcon: String,

    @SerialName("instagram-icon")
    val instagramIcon: String,

    @SerialName("bio-attribute-caption")
    val bioAttributeCaption: String,

    @SerialName("first-name-attribute-caption")
    val firstNameAttributeCaption: String
)
