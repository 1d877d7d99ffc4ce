/*
 * Sign-up screen texts: a title and three texts, each with links given as shown-text and target
 * pairs. A null links list leaves the text plain.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * promo-messages-text is optional; without it the phone checkbox is left out.
 */
@Serializable
class Signup(
    @SerialName("navbar-title") val navbarTitle: String,
    @SerialName("promo-emails-text") val promoEmailsText: TextWithLinks,
    @SerialName("promo-messages-text") val promoMessagesText: TextWithLinks? = null,
    @SerialName("terms-and-privacy-policy-text") val termsAndPrivacyPolicyText: TextWithLinks
) {
    @Serializable
    class TextWithLinks(val text: String, val links: List<Link>? = null)

    @Serializable
    class Link(val text: String, val link: String)
}
