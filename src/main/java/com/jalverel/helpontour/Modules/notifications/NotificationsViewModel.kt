/*
 * Turns the repository's notifications into rows for the list and handles taps on them. It
 * observes the repository and rebuilds the rows on each update message. A notification is marked
 * read when its row is shown or tapped, and a tapped notification is also turned into a deep link.
 * Positions coming from the view index into the same list that produced the current rows, so they
 * stay valid until the next rebuild. Errors from reload stay set until dismissError clears them.
 */
package com.jalverel.helpontour.Modules.notifications

import android.os.Bundle
import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.Misc.DeepLinkBuilder
import com.jalverel.helpontour.Models.DeepLink
import com.jalverel.helpontour.Models.Notification
import java.util.Observable
import java.util.Observer

class NotificationsViewModel(private val manager: NotificationsManager) : ViewModel(), Observer {
    private val _dataset = MutableLiveData<List<NotificationUIModel>>()
    val dataset: LiveData<List<NotificationUIModel>> = _dataset

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    var onOpenDeepLink: ((DeepLink) -> Unit)? = null

    private val repository = manager.notificationsRepository
    /**
     * A snapshot that matches the current dataset. The positions passed by the view index into
     * this list.
     */
    private var notifications = listOf<Notification>()

    init {
        // Registered at creation and removed in onCleared, so the repository stops calling a
        // cleared model.
        repository.addObserver(this)
        updateDataset()
    }

    override fun onCleared() {
        super.onCleared()
        repository.deleteObserver(this)
    }

    fun reload() {
        manager.reload { _error.value = it.description }
    }

    fun dismissError() {
        _error.value = null
    }

    fun onReadMessage(position: Int) {
        repository.markAsRead(notifications[position].id)
    }

    /**
     * The payload is read with the same keys as a push notification's data.
     */
    fun onClickOnMessage(position: Int) {
        val notification = notifications[position]
        repository.markAsRead(notification.id)
        val data = Bundle().apply {
            putString("type", notification.type)
            putString("post_id", notification.postId?.toString())
            putString("external_link", notification.externalLink)
            putString("title", notification.title)
            putString("tracking_info", notification.trackingInfo)
        }
        // Nothing opens when no deep link can be built from the data or no handler is set, but the
        // notification is still marked read.
        DeepLinkBuilder().deepLinkFrom(data)?.let { onOpenDeepLink?.invoke(it) }
    }

    /**
     * Rows read while the list is open keep their highlight; only a new list refreshes them.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg is NotificationsRepository.DidUpdateNotification) updateDataset()
    }

    private fun updateDataset() {
        notifications = repository.getNotifications().orEmpty()
        _dataset.value = notifications.map {
            // Gives a relative time, such as "5 minutes ago", from sentAt in milliseconds. A
            // missing sentAt gives an empty date, and the last argument is true while the
            // notification is unread.
            val date = it.sentAt?.let { sentAt -> DateUtils.getRelativeTimeSpanString(sentAt.time).toString() }
            NotificationUIModel(it.title, it.text.orEmpty(), date.orEmpty(), !repository.isMarkedAsRead(it))
        }
    }
}
