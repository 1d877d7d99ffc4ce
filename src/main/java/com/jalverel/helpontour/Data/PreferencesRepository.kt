/*
 * Backs each setting with one key in a private SharedPreferences file named Preferences, exposing
 * string values and two boolean flags. Every property reads straight from preferences and writes
 * through the setValue and setBooleanValue helpers, so this class caches no values and two
 * instances see the same data.
 */
package com.jalverel.helpontour.Data

import android.content.Context
import android.content.SharedPreferences
import com.jalverel.helpontour.App

class PreferencesRepository : PreferencesRepositoryInterface, NotificationsPreferencesRepositoryInterface {

    /**
     * Fetched through App.context on every access, so the application context must be ready before
     * any property is used.
     */
    private val settings: SharedPreferences
        get() = App.context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE)

    /**
     * A key that was never written reads as null; the same holds for every string property below.
     */
    override var email: String?
        get() = settings.getString(emailKey, null)
        set(value) = settings.setValue(value, emailKey)

    override var password: String?
        get() = settings.getString(passwordKey, null)
        set(value) = settings.setValue(value, passwordKey)

    override var token: String?
        get() = settings.getString(tokenKey, null)
        set(value) {
            settings.setValue(value, tokenKey)
        }

    override var refreshToken: String?
        get() = settings.getString(refreshTokenKey, null)
        set(value) = settings.setValue(value, refreshTokenKey)

    override var user: String?
        get() = settings.getString(userKey, null)
        set(value) = settings.setValue(value, userKey)

    /**
     * Boolean flags read as false until written.
     */
    override var deniedPermissionRationaleRequest: Boolean
        get() = settings.getBoolean(deniedPermissionRationaleRequestKey, false)
        set(value) = settings.setBooleanValue(value, deniedPermissionRationaleRequestKey)

    /**
     * Callers store serialized objects in such strings, for example CartRepository keeps the order
     * and UserRepository keeps the user as Gson JSON.
     */
    override var cartOrder: String?
        get() = settings.getString(cartOrderKey, null)
        set(value) = settings.setValue(value, cartOrderKey)

    override var welcomePagePassed: Boolean
        get() = settings.getBoolean(welcomePagePassedKey, false)
        set(value) = settings.setBooleanValue(value, welcomePagePassedKey)


    override var notifications: String?
        get() = settings.getString(notificationsKey, null)
        set(value) = settings.setValue(value, notificationsKey)

    override var readNotificationIds: String?
        get() = settings.getString(readNotificationIdsKey, null)
        set(value) = settings.setValue(value, readNotificationIdsKey)

    /**
     * Kept as a plain string, so its format is decided by whoever writes it.
     */
    override var notificationsDateSinceLookForUnreadNotifications: String?
        get() = settings.getString(notificationsDateSinceLookForUnreadNotificationsKey, null)
        set(value) = settings.setValue(value, notificationsDateSinceLookForUnreadNotificationsKey)

    override var appConfiguration: String?
        get() = settings.getString(appConfigurationKey, null)
        set(value) = settings.setValue(value, appConfigurationKey)

    override var currentArtistConfigUrl: String?
        get() = settings.getString(currentArtistConfigUrlKey, null)
        set(value) = settings.setValue(value, currentArtistConfigUrlKey)


    /**
     * These strings are the names under which values live in the file; renaming one leaves the
     * saved value under the old name and reads return the default.
     */
    companion object {
        const val preferencesKey = "Preferences"
        const val emailKey = "Email"
        const val passwordKey = "Password"
        const val tokenKey = "Token"
        const val refreshTokenKey = "RefreshToken"
        const val userKey = "User"
        const val deniedPermissionRationaleRequestKey = "DeniedPermissionRationaleRequest"
        const val cartOrderKey = "CartOrder"
        const val welcomePagePassedKey = "WelcomePagePassed"
        const val notificationsKey = "Notifications"
        const val readNotificationIdsKey = "ReadNotificationIds"
        const val notificationsDateSinceLookForUnreadNotificationsKey = "NotificationsDateSinceLookForUnreadNotifications"
        // Keys are matched exactly, so this lower-case name must stay as written to reach values
        // already saved.
        const val appConfigurationKey = "appConfiguration"
        const val currentArtistConfigUrlKey = "CurrentArtistConfigUrl"
    }
}
