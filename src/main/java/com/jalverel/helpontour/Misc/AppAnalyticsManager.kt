/*
 * Copies the current user's country and postal codes into Firebase Analytics user properties. It
 * registers as a user repository observer when constructed. It pushes both values after each set
 * or update notification and ignores any other argument.
 */
package com.jalverel.helpontour.Misc

import android.util.Log

import com.jalverel.helpontour.Data.UserRepository
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Observable
import java.util.Observer

class AppAnalyticsManager(
        private val userRepository: UserRepository,
        private val analytics : FirebaseAnalytics) : Observer {

    init { userRepository.addObserver(this) }

    override fun update(o: Observable?, arg: Any?) {
        when (arg) {
            is UserRepository.DidSetNotification    -> updateUserProperties()
            is UserRepository.DidUpdateNotification -> updateUserProperties()
        }
    }

    private fun updateUserProperties() {
        val countryCode     = userRepository.user?.countryCode
        val postalCode      = userRepository.user?.postalCode
        // With no user, both values are null. Firebase treats a null value as removing the
        // property.
        analytics.setUserProperty(countryCodeKey, countryCode)
        analytics.setUserProperty(postalCodeKey, postalCode)
        Log.i(this::class.java.name, "Updating user properties: countryCode = ${countryCode ?: "null"}; postal code = ${postalCode ?: "null"}")
    }

    companion object {
        private const val countryCodeKey = "country_code"
        private const val postalCodeKey  = "postal_code"
    }
}
