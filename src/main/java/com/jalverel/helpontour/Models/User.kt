/*
 * Gson model of a user profile, with nullable fields for anything the server may omit;
 * getStringPropertyValue reads a field by its JSON name through reflection, so renaming a
 * SerializedName value changes which lookups find that field.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class User(@SerializedName("id") val id: Int) {

    @SerializedName("email")
    var email: String? = null

    @SerializedName("username")
    var username: String? = null

    /**
     * The JSON key first_name maps to name, so getStringPropertyValue("first_name") reads this
     * field.
     */
    @SerializedName("first_name")
    var name: String? = null

    @SerializedName("number")
    var number: String? = null

    @SerializedName("avatar_url")
    var avatarUrl: String? = null

    @SerializedName("postal_code")
    var postalCode: String? = null

    @SerializedName("country_code")
    var countryCode: String? = null

    /**
     * The phone number and its country code arrive as separate strings.
     */
    @SerializedName("phone_number")
    var phoneNumber: String? = null

    @SerializedName("phone_number_country_code")
    var phoneNumberCountryCode: String? = null

    @SerializedName("public_profile_url")
    var publicProfileUrl: String? = null

    @SerializedName("profile_html_url")
    var profileHtmlUrl: String? = null

    /**
     * Null means the JSON had no such key, which differs from false.
     */
    @SerializedName("subscriber")
    var subscriber: Boolean? = null

    @SerializedName("can_use_test_mode")
    var canUseTestMode: Boolean? = null

    @SerializedName("email_verified")
    var isEmailVerified: Boolean? = null

    /**
     * Sent only by sign up.
     */
    @SerializedName("authentication")
    var authentication: Tokens? = null

    /**
     * The value of the attribute with this JSON name, as text; null when the user has no such
     * attribute.
     */
    fun getStringPropertyValue(attribute: String): String? =
        javaClass.declaredFields.firstOrNull { it.getAnnotation(SerializedName::class.java)?.value == attribute }
            ?.also { it.isAccessible = true }?.get(this)?.toString()
}
