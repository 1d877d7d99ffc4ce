/*
 * Keeps one comment thread in step with the server and writes each result to the shared
 * MessagesStore before telling the listener. History arrives in pages through the network service.
 * New messages come both from the user's own posts and from an ActionCable subscription. The
 * stored list keeps newer messages at the front and older pages appended at the end. reloadHistory
 * seeds the list and the paging URL, and startToObserveMessageChanges and clear attach and detach
 * the live handler.
 */
package com.jalverel.helpontour.Modules.comments

import android.net.Uri
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.CommentsNetworkService
import com.jalverel.helpontour.API.Requests.BlockUserRequest
import com.jalverel.helpontour.API.Requests.GetMessagesRequest
import com.jalverel.helpontour.API.Requests.MentionNamesRequest
import com.jalverel.helpontour.API.Requests.PostMessageRequest
import com.jalverel.helpontour.API.Requests.PostReportRequest
import com.jalverel.helpontour.Data.MessagesStore
import com.jalverel.helpontour.Extensions.withQueryParam
import com.jalverel.helpontour.Models.Author
import com.jalverel.helpontour.Models.Message
import com.vinted.actioncable.client.kotlin.Subscription
import com.google.gson.Gson
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * urlString is both the endpoint for fetching and posting and the key under which messages and
 * recorded ids are stored.
 */
class CommentsService(
    private val urlString: String,
    usernamesUrl: String?,
    private val subscription: Subscription,
    private val messagesStore: MessagesStore,
    private val currentUserId: Int?,
    private val pageSize: Int = 10
) {
    /**
     * Set from each page response; the observer fires only on a real change, so a null-to-null
     * update does not notify the listener.
     */
    private var nextPageUrl: String? by Delegates.observable(null) { _, oldValue, newValue ->
        if (oldValue != newValue)
            listener?.nextPageAvailabilityChanged()
    }
    val isNextPageAvailable: Boolean
        get() = nextPageUrl != null
    var listener: CommentsServiceListener? = null
    private val networkService = CommentsNetworkService(usernamesUrl)

    // One page of the history can include multiple messages broadcasted through the comments channel.
    // The task of this field is to prevent duplicates of messages on the comments page
    private val currentUserMessageIds = emptyMap<String, List<Int?>>().toMutableMap()

    /**
     * Replaces the stored list with the first page and resets the recorded ids for this thread, so
     * pages appended earlier are dropped.
     */
    fun reloadHistory() {
        val url = getFirstPortionUrl()
        networkService.getMessages(url, object : GetMessagesRequest.Completion {
            override fun success(messages: List<Message>?, nextPageUrl: String?) {
                this@CommentsService.nextPageUrl = nextPageUrl
                // A null page is stored as an empty list, though the listener still receives the
                // null.
                messagesStore.saveMessages(urlString, messages ?: emptyList())
                currentUserMessageIds[urlString] = extractAndSaveCurrentUserMessageIds(messages)
                listener?.commentsChanged(messages)
            }

            override fun failure(error: ApiError) {
                listener?.loadMessagesFailed(error)
            }
        })
    }

    fun getMessages(): List<Message>? =
            messagesStore.getMessages(urlString)

    fun clear() {
        subscription.onReceived = null
    }

    fun startToObserveMessageChanges() {
        // Assigning replaces any earlier handler, so calling this twice does not deliver each
        // message twice.
        subscription.onReceived = { data ->
            try {
                // Appending runs on the main thread, as sends and page loads do, so the message list
                // is never rewritten by two threads at once and listeners hear it on the main
                // thread. The payload is the broadcast Message JSON, already parsed.
                val message = Gson().run { fromJson(toJson(data), Message::class.java) }
                CoroutineScope(Dispatchers.Main).launch {
                    appendNewMessage(message)
                }
            } catch (error: Throwable) {
                // A payload that cannot be parsed is dropped; nothing reaches the store or the
                // listener.
                println("Error parsing chat message")
            }
        }
    }

    fun loadNextPage() {
        val url = nextPageUrl ?: return
        networkService.getMessages(url, object : GetMessagesRequest.Completion {
            override fun success(messages: List<Message>?, nextPageUrl: String?) {
                // Drops a response whose request no longer matches the current cursor. If
                // loadNextPage is called twice for page 2, the first reply moves nextPageUrl to
                // page 3 and the second reply is ignored, so the same page is not appended twice.
                // A reload in between has the same effect.
                if (this@CommentsService.nextPageUrl != url) {
                    return
                }
                this@CommentsService.nextPageUrl = nextPageUrl
                appendPreviousMessages(messages)
            }

            override fun failure(error: ApiError) {
                listener?.loadMessagesFailed(error)
            }
        })
    }

    /**
     * Empty text reports success without a request; whitespace-only text is still posted.
     */
    fun sendMessage(text: String, replyToMessageId: Int?, onSuccess: () -> Unit, onFailure: (ApiError?) -> Unit) {
        if (text.isEmpty()) {
            onSuccess()
            return
        }

        networkService.postMessage(urlString, text, replyToMessageId, object : PostMessageRequest.Completion {
            override fun success(message: Message?) {
                // Adding the returned message here records its id, so the later channel broadcast
                // of the same message is skipped in appendNewMessage.
                this@CommentsService.appendNewMessage(message)
                onSuccess()
            }

            override fun failure(error: ApiError) {
                onFailure(error)
            }
        })
    }

    fun loadMentionNames(query: String,
                         completion: (List<String>?) -> Unit
    ) {
        networkService.loadMentionNames(query,  object: MentionNamesRequest.Completion {
            override fun success(usernames: List<Author>?) {
                // Authors without a username are dropped, and failure yields null so callers can
                // tell it apart from an empty result.
                val mentions = usernames?.mapNotNull { it.username }
                completion(mentions)
            }
            override fun failure(error: ApiError) {
                completion(null)
            }
        })
    }

    private fun getFirstPortionUrl(): String {
        val uri = Uri.parse(urlString)
        // Only the first page gets the size parameter; later pages use the server's nextPageUrl as
        // given.
        val builder = uri.withQueryParam("size", pageSize)
        return builder.toString()
    }

    private fun appendPreviousMessages(messages: List<Message>?) {
        val oldMessages = getMessages() ?: emptyList()
        // Older pages go after the messages already held.
        val updatedMessages = oldMessages + (messages ?: emptyList())
        messagesStore.saveMessages(urlString, updatedMessages)
        currentUserMessageIds[urlString] = currentUserMessageIds[urlString].orEmpty() + extractAndSaveCurrentUserMessageIds(messages)
        listener?.commentsChanged(updatedMessages)
    }

    internal fun appendNewMessage(message: Message?) {
        if (message == null) return
        val messageId = message.id
        // Only ids of the current user's messages are recorded, so only those are skipped; for
        // example, id 42 sent by this user and then broadcast is added once.
        if (currentUserMessageIds?.get(urlString)?.contains(messageId) == true) {
            return
        }
        val oldMessages = getMessages() ?: emptyList()
        // New messages go to the front, ahead of all loaded history.
        val updatedMessages = listOf(message) + oldMessages
        messagesStore.saveMessages(urlString, updatedMessages)
        currentUserMessageIds[urlString] = currentUserMessageIds[urlString].orEmpty() + extractAndSaveCurrentUserMessageIds(listOf(message))
        listener?.commentsChanged(updatedMessages)
    }

    private fun extractAndSaveCurrentUserMessageIds(messages: List<Message>?): List<Int?> =
            messages?.filter { it.author?.id == currentUserId }?.map { it.id } ?: emptyList()

    fun reportComment(commentId: Int, onSuccess: () -> Unit, onFailure: (ApiError?) -> Unit) {
        // Reporting and blocking leave the stored list and the listener untouched; callers learn
        // the outcome only through the callbacks.
        networkService.postCommentReport(commentId, object :
            PostReportRequest.Completion {
            override fun success() {
                onSuccess()
            }
            override fun failure(error: ApiError) {
                onFailure(error)
            }
        })

    }

    fun blockAuthorOfComment(userId: Int, onSuccess: () -> Unit, onFailure: (ApiError?) -> Unit) {
        networkService.blockUser(userId, object : BlockUserRequest.Completion {
            override fun success() {
                onSuccess()
            }
            override fun failure(error: ApiError) {
                onFailure(error)
            }
        })
    }

}
