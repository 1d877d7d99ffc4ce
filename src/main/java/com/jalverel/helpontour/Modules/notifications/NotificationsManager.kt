/*
 * Keeps the locally stored notifications in step with the signed-in user by fetching them from the
 * server and writing them into the notifications repository. On construction it observes the user
 * repository and credentials store. Sign-in sets a fresh unread cutoff date and reloads, setting
 * the user reloads, and the sign-out warning clears the stored list. reload only sends a request
 * when the user is signed in and has an id. The result goes through notificationsLoaded, which
 * rechecks both conditions and writes only when the ids differ from what is stored.
 */
package com.jalverel.helpontour.Modules.notifications

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.NotificationsRequest
import com.jalverel.helpontour.API.Requests.NotificationsRequestInterface
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Extensions.elementsEqual
import com.jalverel.helpontour.Models.Notification
import java.util.Date
import java.util.Observable
import java.util.Observer

class NotificationsManager(
        private val userRepository: UserRepository,
        private val credentialsStore: CredentialsStore,
        val notificationsRepository: NotificationsRepository,
        private val notificationsRequest: NotificationsRequestInterface = NotificationsRequest()
) : Observer {

    init {
        userRepository.addObserver(this)
        credentialsStore.addObserver(this)
    }

    /**
     * onFailure is called only for request failures; the early returns for a signed-out user or
     * missing id call no callback.
     */
    fun reload(onFailure: ((ApiError) -> Unit)? = null) {
        if (!credentialsStore.isSignedIn()) {
            // User is not signed in
            return
        }

        val user = userRepository.user
        val userId = user?.id
        if (userId == null) {
            // User is not set yet
            return
        }

        notificationsRequest.execute(userId, object : NotificationsRequestInterface.Completion {
            override fun success(result: Array<Notification>?) {
                // A null result is handled as an empty list.
                notificationsLoaded(result?.asList() ?: emptyList())
            }

            override fun failure(error: ApiError) {
                onFailure?.invoke(error)
            }
        })
    }

    private fun clear() {
        notificationsRepository.setNotifications(emptyList())
    }

    private fun notificationsLoaded(notifications: List<Notification>) {
        // Rechecked because sign-out can happen while the request is in flight; without this a
        // late response could store notifications again after clear ran.
        if (userRepository.user == null) {
            // User is not set yet
            return
        }

        if (!credentialsStore.isSignedIn()) {
            // User is not signed in
            return
        }

        // Skip updating if the stored notifications are equal to the loaded ones
        val storedNotifications = notificationsRepository.getNotifications()
        if (storedNotifications != null) {
            // Only ids are compared, so a notification changed on the server under the same id
            // does not cause a write or an update event.
            val isEqual = storedNotifications.elementsEqual(notifications, { old, new -> old.id == new.id })
            if (isEqual) {
                // Notifications are equal
                return
            }
        }

        notificationsRepository.setNotifications(notifications)
    }

    override fun update(o: Observable?, arg: Any?) {
        when (arg) {
            is CredentialsStore.DidSignInNotification -> {
                // The cutoff is set before reloading, so everything sent before this sign-in
                // counts as read in the repository's isMarkedAsRead.
                notificationsRepository.setDateSinceLookForUnreadNotifications(Date())
                reload()
            }
            is UserRepository.DidSetNotification -> {
                reload()
            }
            is CredentialsStore.WillSignOutNotification -> {
                clear()
            }
        }
    }

}
