/*
 * Keeps the user as JSON in preferences and notifies observers with one of three notifications,
 * chosen by whether the user is cleared, set for the first time or changed.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.User
import com.google.gson.Gson
import java.util.Observable

class UserRepository(private val preferencesRepository: PreferencesRepositoryInterface) : Observable() {
    var user: User?
        get() {
            val user = preferencesRepository.user
            return if (user == null) null else Gson().fromJson(user, User::class.java)
        }
        set(value) {
            val newUser: String
            val notification: Any
            // WillClearNotification goes out before the stored user is removed, so observers can
            // still read it; it is sent even when no user was stored.
            if (value == null) {
                setChanged()
                notifyObservers(WillClearNotification())
                clearChanged()
                preferencesRepository.user = null
            } else {
                newUser = Gson().toJson(value)
                val oldUser = preferencesRepository.user
                // The comparison is on the JSON text, so writing an identical user sends nothing.
                if (oldUser == newUser) return
                preferencesRepository.user = newUser
                // No stored user before this write means a first set; otherwise it is an update.
                notification = if (oldUser == null) DidSetNotification() else DidUpdateNotification()
                setChanged()
                notifyObservers(notification)
                clearChanged()
            }
        }

    fun resetBeforeTest() {
        preferencesRepository.user = null
    }

    class WillClearNotification
    class DidUpdateNotification
    class DidSetNotification
}
