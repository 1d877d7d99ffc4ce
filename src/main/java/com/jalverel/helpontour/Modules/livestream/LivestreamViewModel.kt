/*
 * Holds the state of the livestream screen as LiveData. It listens to a connection service for the
 * player status and to a comments service for chat messages and paging. It also polls viewer stats
 * every ten seconds. resetState republishes every flag from the current state of both services.
 * Text edits and send taps come in through onInputTextChanged and sendMessage, and the model
 * answers by changing the send and input flags. Through the replaceInputValue and
 * scrollToLastComment callbacks it also clears the field and scrolls the chat. onCleared stops the
 * poll and clears both services. The factory builds the model from the ids, URLs, store and socket
 * subscription it was given.
 */
package com.jalverel.helpontour.Modules.livestream

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.ivs.player.Player
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.livestream.LivestreamStatsRequest
import com.jalverel.helpontour.API.Requests.livestream.LivestreamStatsRequestImpl
import com.jalverel.helpontour.Data.MessagesStore
import com.jalverel.helpontour.Misc.RegularTask
import com.jalverel.helpontour.Models.LivestreamStats
import com.jalverel.helpontour.Models.Message
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import com.jalverel.helpontour.Models.toUIModel
import com.jalverel.helpontour.Modules.comments.CommentsService
import com.jalverel.helpontour.Modules.comments.CommentsServiceListener
import com.vinted.actioncable.client.kotlin.Subscription
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The livestream screen's state: the connection status of the player, the viewer count, and the
 * chat, which works like the comments of a post.
 */
class LivestreamViewModel(
    playbackUrl: Uri,
    livestreamId: Int,
    messagesUrl: String,
    messagesStore: MessagesStore,
    currentUserId: Int?,
    subscription: Subscription
) : ViewModel(), LivestreamConnectionServiceListener, CommentsServiceListener {
    /**
     * sendMessage calls this with an empty string and a null range to clear the whole field after
     * a successful send.
     */
    var replaceInputValue: ((String, IntRange?) -> Unit)? = null
    var scrollToLastComment: (() -> Unit)? = null
    /**
     * Nothing is stored here: reads and writes go straight to the getPlayer of the connection
     * service.
     */
    var getPlayer: (() -> Player?)?
        get() = connectionService.getPlayer
        set(value) { connectionService.getPlayer = value }

    private val _comments = MutableLiveData<List<MessageUIModel>>()
    val comments: LiveData<List<MessageUIModel>> = _comments
    private val _isNextPageActivityIndicatorVisible = MutableLiveData<Boolean>()
    val isNextPageActivityIndicatorVisible: LiveData<Boolean> = _isNextPageActivityIndicatorVisible
    private val _isProgressBarVisible = MutableLiveData<Boolean>()
    val isProgressBarVisible: LiveData<Boolean> = _isProgressBarVisible
    private val _isPauseMessageVisible = MutableLiveData<Boolean>()
    val isPauseMessageVisible: LiveData<Boolean> = _isPauseMessageVisible
    private val _isLivestreamEnded = MutableLiveData<Boolean>()
    val isLivestreamEnded: LiveData<Boolean> = _isLivestreamEnded
    private val _isSendButtonEnabled = MutableLiveData<Boolean>()
    val isSendButtonEnabled: LiveData<Boolean> = _isSendButtonEnabled
    private val _isTextInputEnabled = MutableLiveData<Boolean>()
    val isTextInputEnabled: LiveData<Boolean> = _isTextInputEnabled
    private val _alertError = MutableLiveData<String?>()
    val alertError: LiveData<String?> = _alertError
    private val _viewersCount = MutableLiveData<Int>()
    val viewersCount: LiveData<Int> = _viewersCount

    /**
     * Holds the last text reported by onInputTextChanged. sendMessage sends this value instead of
     * reading the field.
     */
    private var inputText: String = ""
    private val connectionService = LivestreamConnectionService(playbackUrl, livestreamId)
    private val commentsService = CommentsService(messagesUrl, null, subscription, messagesStore, currentUserId)
    private val statsRequest = LivestreamStatsRequestImpl(livestreamId)
    /**
     * Polls viewer stats every 10,000 ms, from creation until onCleared stops the task.
     */
    private val statsTask = RegularTask(10_000L) { loadStats() }

    init {
        connectionService.listener = this
        commentsService.listener = this
        statsTask.start()
    }

    override fun onCleared() {
        super.onCleared()
        statsTask.stop()
        connectionService.clear()
        commentsService.clear()
    }

    /**
     * Sets inputText and the error, send and input flags back to their starting values. Status,
     * paging and comments are then worked out again from the services, so a newly bound view
     * receives the full state.
     */
    fun resetState() {
        inputText = ""
        _alertError.value = null
        _isSendButtonEnabled.value = false
        _isTextInputEnabled.value = true
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
        onLivestreamStatusChanged(connectionService.status)
        updateComments(commentsService.getMessages())
    }

    fun startToObserveMessageChanges() = commentsService.startToObserveMessageChanges()

    fun reloadHistory() = commentsService.reloadHistory()

    fun loadNextPage() = commentsService.loadNextPage()

    fun onInputTextChanged(text: String) {
        inputText = text
        _isSendButtonEnabled.value = text.isNotEmpty()
    }

    /**
     * Input and send stay disabled while the message is on its way; on success the input is
     * cleared, on failure the text is kept.
     */
    fun sendMessage() {
        val message = inputText
        // An empty input sends nothing and leaves every flag unchanged.
        if (message.isEmpty()) return

        _isTextInputEnabled.value = false
        _isSendButtonEnabled.value = false
        // On success, onInputTextChanged("") empties inputText and disables send even when
        // replaceInputValue is null. On failure, both flags come back on and the error description
        // is shown.
        commentsService.sendMessage(message, null, onSuccess = {
            _isTextInputEnabled.value = true
            replaceInputValue?.invoke("", null)
            onInputTextChanged("")
            scrollToLastComment?.invoke()
        }, onFailure = {
            _isTextInputEnabled.value = true
            _isSendButtonEnabled.value = true
            _alertError.value = it?.description
        })
    }

    private fun loadStats() {
        statsRequest.fetch(object : LivestreamStatsRequest.Completion {
            override fun onSuccess(stats: LivestreamStats?) {
                // A null stats answer shows 0 viewers. A failed fetch keeps the last count.
                _viewersCount.value = stats?.viewersCount ?: 0
            }

            override fun onError(error: ApiError) {}
        })
    }

    private fun updateComments(messages: List<Message>?) {
        // The mapping runs on a background thread, and the result is set on Main because
        // LiveData.value may only be set there. Messages whose toUIModel returns null are dropped,
        // and a null list becomes an empty one.
        GlobalScope.launch {
            val uiModels = messages?.mapNotNull { it.toUIModel() } ?: listOf()
            withContext(Dispatchers.Main) {
                _comments.value = uiModels
            }
        }
    }

    /**
     * Each status turns on at most one of the three flags, and CONNECTED turns them all off. For
     * example, PAUSED gives progress false, pause true and ended false.
     */
    override fun onLivestreamStatusChanged(status: LivestreamStatus) {
        _isProgressBarVisible.value = status == LivestreamStatus.CONNECTION
        _isPauseMessageVisible.value = status == LivestreamStatus.PAUSED
        _isLivestreamEnded.value = status == LivestreamStatus.FINISHED
    }

    override fun nextPageAvailabilityChanged() {
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
    }

    override fun commentsChanged(messages: List<Message>?) = updateComments(messages)

    override fun loadMessagesFailed(error: ApiError) {
        _alertError.value = error.description
    }
}

/**
 * Builds a LivestreamViewModel from the stored values, whatever model class is requested.
 */
class LivestreamViewModelFactory(
    private val playbackUrl: Uri,
    private val livestreamId: Int,
    private val chatId: Int,
    private val messagesUrl: String,
    private val messagesStore: MessagesStore,
    private val currentUserId: Int?,
    private val subscription: Subscription
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LivestreamViewModel(playbackUrl, livestreamId, messagesUrl, messagesStore, currentUserId, subscription) as T
}
