/*
 * Subscription methods, each tied to its config string.
 */
package com.jalverel.helpontour.Models.app_confguration

enum class SubscriptionMethod(val value: String) {
    IN_APP_PURCHASE("in_app_purchase"),
    WEB_STORE("web_store"),
    NONE("none");

    companion object {
        /**
         * Exact, case-sensitive match; returns null for unlisted strings.
         */
        fun getFromValue(value: String): SubscriptionMethod? {
            return entries.find { it.value == value }
        }
    }
}
