/*
 * Persists notifications, read ids and an unread cutoff date through a preferences repository and
 * derives read state from them. The list is stored as Gson JSON with dates in a fixed millisecond
 * pattern, read ids as a comma-separated string, and the cutoff as text in the same pattern.
 * Writing the list or the read ids calls setChanged, notifies observers with a marker object and
 * clears the flag, so listeners can tell which store changed; setting the cutoff notifies no one.
 * A notification counts as read when it has no send time, was sent before the cutoff, or has its
 * id in the read list.
 */
package com.jalverel.helpontour.Modules.notifications

import com.jalverel.helpontour.Data.NotificationsPreferencesRepositoryInterface
import com.jalverel.helpontour.Models.Notification
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable

class NotificationsRepository(
        private val preferencesRepository: NotificationsPreferencesRepositoryInterface
) : Observable() {

    class DidUpdateNotification()
    class DidUpdateReadNotificationIds()

    /**
     * Gson reuses this pattern, so notification dates and the cutoff are written in the same text
     * form.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
    private val gson: Gson = GsonBuilder()
            .setDateFormat(dateFormat.toPattern()).create()

    fun setNotifications(value: List<Notification>?) {
        if (value != null) {
            val encodedData = gson.toJson(value) // [Notification]
            preferencesRepository.notifications = encodedData
        } else {
            preferencesRepository.notifications = null
        }
        setChanged()
        notifyObservers(DidUpdateNotification())
        clearChanged()
    }

    fun getNotifications(): List<Notification>? {
        val encodedData = preferencesRepository.notifications ?: return null
        try {
            // A TypeToken keeps the List element type that is otherwise lost at runtime; any
            // decoding exception returns null, the same as no stored data.
            val notificatioonType = object : TypeToken<List<Notification>>() {}.type
            return gson.fromJson(encodedData, notificatioonType)
        } catch (e: Exception) {
            // Stored data could not be decoded
        }
        return null
    }

    private fun setReadNotificationIds(value: List<Int>) {
        val s = value.joinToString(",")
        preferencesRepository.readNotificationIds = s
        setChanged()
        notifyObservers(DidUpdateReadNotificationIds())
        clearChanged()
    }

    private fun getReadNotificationIds(): List<Int> {
        val readNotificationIds = preferencesRepository.readNotificationIds
        if (readNotificationIds.isNullOrEmpty()) return emptyList<Int>()
        // Entries that do not parse are skipped, so "3,x,7" gives [3, 7].
        return readNotificationIds.split(",").mapNotNull { it.toIntOrNull() }
    }

    fun setDateSinceLookForUnreadNotifications(value: Date?) {
        if (value == null) {
            preferencesRepository.notificationsDateSinceLookForUnreadNotifications = null
        } else {
            preferencesRepository.notificationsDateSinceLookForUnreadNotifications = dateFormat.format(value)
        }
    }

    fun getDateSinceLookForUnreadNotifications(): Date? {
        val date = preferencesRepository.notificationsDateSinceLookForUnreadNotifications ?: return null
        return dateFormat.parse(date)
    }

    /**
     * Returns false when nothing is stored; every notification check reads the cutoff and read ids
     * from preferences again.
     */
    fun getHasUnreanNotifications(): Boolean {
        val notifications = getNotifications() ?: return false

        val unreadNotifications = notifications.filter {
            !isMarkedAsRead(it)
        }

        return unreadNotifications.isNotEmpty()
    }

    fun isMarkedAsRead(notification: Notification): Boolean {
        val dateSinceLookForUnreadNotifications = getDateSinceLookForUnreadNotifications()
        if (dateSinceLookForUnreadNotifications != null) {
            val sentAt = notification.sentAt
            // A notification sent before the cutoff set at sign-in counts as read even if its id
            // was never marked.
            if (sentAt == null || sentAt < dateSinceLookForUnreadNotifications) return true;
        }
        return getReadNotificationIds().contains(notification.id)
    }

    fun markAsRead(notificationId: Int) {
        // Duplicates are skipped, so marking id 5 twice stores it once and notifies observers only
        // the first time.
        if (getReadNotificationIds().contains(notificationId)) {
            return
        }
        val newValue = getReadNotificationIds().toMutableList()
        newValue.add(notificationId)
        setReadNotificationIds(newValue)
    }

}
