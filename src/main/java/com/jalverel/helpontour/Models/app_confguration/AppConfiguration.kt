/*
 * Gson-mapped remote settings: endpoint and page URLs, a raw subscription method string and two
 * optional email-verification flags. The companion holds one shared instance, which must be
 * assigned before any read or lateinit access throws.
 */
package com.jalverel.helpontour.Models.app_confguration

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppConfiguration (
    @SerializedName("config_url")                       val archiveUrl: String,
    @SerializedName("api_base_url")                     val baseUrl: String,
    @SerializedName("join_html_url")                    val joinUrl: String,
    @SerializedName("shop_html_url")                    val shopUrl: String,
    @SerializedName("reset_password_html_url")          val resetPasswordUrl: String,
    @SerializedName("action_cable_url")                 val actionCableUrl: String,
    @SerializedName("subscription_method")              private val _subscriptionMethod: String,

) : Serializable {

    /**
     * Converted on every read; an unlisted string maps to NONE rather than null.
     */
    val subscriptionMethod: SubscriptionMethod get() = SubscriptionMethod.getFromValue(_subscriptionMethod) ?: SubscriptionMethod.NONE

    /**
     * Declared in the body, so these flags stay out of the data class equals, hashCode and
     * toString; null means the key was absent.
     */
    @SerializedName("enable_email_verification_after_signup")
    var enableEmailVerificationAfterSignup: Boolean? = null

    @SerializedName("require_email_verification_before_subscribing")
    var requireEmailVerificationBeforeSubscribing: Boolean? = null

    companion object {
        lateinit var shared: AppConfiguration
    }
}
