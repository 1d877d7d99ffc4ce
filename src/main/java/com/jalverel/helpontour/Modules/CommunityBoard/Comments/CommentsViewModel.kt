/*
 * Runs the comment thread for one chat. It opens a "MessagesChannel" subscription keyed by chatId,
 * passes it to a CommentsService, and gets list changes, page availability and load errors back
 * through the CommentsServiceListener callbacks. Incoming messages are turned into UI models off
 * the main thread and published as LiveData, along with flags for progress, errors, the send and
 * input controls and a mention picker. The typed text and the cursor start are kept here so that
 * "@" mentions and replies can be spliced in, and each edit is pushed to the view through
 * replaceInputValue.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Data.MessagesStore
import com.jalverel.helpontour.Misc.Debouncer
import com.jalverel.helpontour.Models.Message
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import com.jalverel.helpontour.Models.toUIModel
import com.jalverel.helpontour.Modules.comments.CommentsService
import com.jalverel.helpontour.Modules.comments.CommentsServiceListener
import com.vinted.actioncable.client.kotlin.Channel
import kotlin.properties.Delegates
import kotlin.ranges.IntRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommentsViewModel(private val chatId: Int, urlString: String, usernamesUrl: String?, messagesStore: MessagesStore, private val currentUserId: Int?) : ViewModel(), CommentsServiceListener {
    /**
     * Gets the text to insert and the range it replaces. sendMessage passes ("", null) after a
     * successful send.
     */
    var replaceInputValue: ((String, IntRange?) -> Unit)? = null
    var scrollToLastComment: (() -> Unit)? = null

    private val _comments = MutableLiveData<List<MessageUIModel>>()
    val comments: LiveData<List<MessageUIModel>> = _comments

    private val _isNoItemsVisible = MutableLiveData<Boolean>()
    val isNoItemsVisible: LiveData<Boolean> = _isNoItemsVisible

    private val _isNextPageActivityIndicatorVisible = MutableLiveData<Boolean>()
    val isNextPageActivityIndicatorVisible: LiveData<Boolean> = _isNextPageActivityIndicatorVisible

    private val _isProgressBarVisible = MutableLiveData<Boolean>()
    private val _isSendButtonEnabled = MutableLiveData<Boolean>()
    val isSendButtonEnabled: LiveData<Boolean> = _isSendButtonEnabled

    private val _isTextInputEnabled = MutableLiveData<Boolean>()
    val isTextInputEnabled: LiveData<Boolean> = _isTextInputEnabled

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    val isProgressBarVisible: LiveData<Boolean> = _isProgressBarVisible

    private val _replyingToUserName = MutableLiveData<String>()
    val replyingToUserName: LiveData<String> = _replyingToUserName

    private var _isMentionPickerVisible = MutableLiveData<Boolean>()
    val isMentionPickerVisible: LiveData<Boolean> = _isMentionPickerVisible

    private val _isMentionPickerActivityIndicatorVisible = MutableLiveData<Boolean>()
    val isMentionPickerActivityIndicatorVisible: LiveData<Boolean> = _isMentionPickerActivityIndicatorVisible

    private val _mentionPickerValues = MutableLiveData<List<String>>()
    val mentionPickerValues: LiveData<List<String>> = _mentionPickerValues

    private var inputText: String = ""
    /**
     * Any change triggers a new mention lookup. The picker's visibility is set on every
     * assignment, even when the value is unchanged, and it shows whenever the filter is non-null,
     * including an empty filter.
     */
    private var usernameFilter: String? by Delegates.observable(null as String?) { _, old, new ->
        if (old != new) fetchMentions()
        _isMentionPickerVisible.value = new != null
    }

    /**
     * Assigning publishes the author's name, and assigning null clears the reply banner.
     */
    private var replyToMessage: MessageUIModel? by Delegates.observable(null as MessageUIModel?) { _, _, new ->
        _replyingToUserName.value = new?.author
    }

    private val userLookupDebouncer = Debouncer(300)
    private val actionCableManager = App.actionCableManager
    /**
     * Created in the constructor, so each view model owns one subscription for its chatId, and
     * onCleared removes it.
     */
    private val subscription = actionCableManager.consumer.subscriptions.create(Channel("MessagesChannel", mapOf("chat_id" to chatId)))
    private var lastSelectionStart = 0
    private val commentsService = CommentsService(urlString, usernamesUrl, subscription, messagesStore, currentUserId)
    private var updateCommentsJob: Job? = null

    init {
        // Starts with an empty filter, so the picker has names before the user types "@".
        fetchMentions()
        commentsService.listener = this
    }

    override fun onCleared() {
        super.onCleared()
        actionCableManager.consumer.subscriptions.remove(subscription)
    }

    /**
     * Puts the controls back to their starting state and re-renders whatever messages the service
     * already holds. The next-page indicator follows the service's availability.
     */
    fun resetState() {
        this.inputText = ""
        _isProgressBarVisible.value = false
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
        _error.value = null
        _isSendButtonEnabled.value = false
        _isTextInputEnabled.value = true
        _isNoItemsVisible.value = false
        _isMentionPickerVisible.value = false
        updateComments(commentsService.getMessages())
    }

    fun dismissErrorMessage() {
        _error.value = null
    }

    fun onInputTextChanged(text: String) {
        this.inputText = text
        // Checks only for emptiness, so text made only of spaces still enables sending.
        _isSendButtonEnabled.value = text.isNotEmpty()
    }

    fun onInputTextSelectionChanged(selStart: Int, selEnd: Int) {
        // Only the start is kept, so a range selection is treated like a cursor at its start.
        this.lastSelectionStart = selStart
        // Filtering mention names by the text typed after the last @ before the cursor
        usernameFilter = findMentionNameFilterRange()?.let { inputText.substring(it) }
    }

    fun onMentionNameSelected(name: String) {
        // For example, with "hi @jo" and the cursor at 6, the range is 4..5. Picking "john" gives
        // "hi @john ", and the "@" is kept because the range starts after it.
        val filterRange = findMentionNameFilterRange() ?: return

        // Replacing input value
        val wrappedName = "$name "
        inputText = inputText.replaceRange(filterRange, wrappedName)
        onInputTextChanged(inputText)
        replaceInputValue?.invoke(wrappedName, filterRange)
    }

    fun reloadHistory() {
        commentsService.reloadHistory()
    }

    fun startToObserveMessageChanges() {
        commentsService.startToObserveMessageChanges()
    }

    fun loadNextPage() {
        commentsService.loadNextPage()
    }

    fun sendMessage() {
        val message = inputText
        if (message.isEmpty()) {
            return
        }

        // Both controls stay off while the request is in flight. On failure they come back on and
        // the text is kept, so the user can resend it.
        _isTextInputEnabled.value = false
        _isSendButtonEnabled.value = false

        commentsService.sendMessage(message, replyToMessage?.id, onSuccess = {
            _isTextInputEnabled.value = true
            _isSendButtonEnabled.value = false
            replyToMessage = null
            replaceInputValue?.invoke("", null)
            onInputTextChanged("")
            scrollToLastComment?.invoke()
        }, onFailure = {
            _isTextInputEnabled.value = true
            _isSendButtonEnabled.value = true
            _error.value = it?.description
        })
    }

    fun reportComment(commentId: Int) {
        _isProgressBarVisible.value = true

        commentsService.reportComment(commentId,onSuccess = {
            _isProgressBarVisible.value = false
        }, onFailure = {
            _isProgressBarVisible.value = false
            _error.value = it?.description
        })
    }

    fun blockAuthorOfComment(commentId: Int) {
        // Searches the service's raw messages, not the published UI list. It does nothing if the
        // id isn't found or the author has no id.
        val comment = commentsService.getMessages()?.find { it.id ==  commentId }
        val userId = comment?.author?.id ?: return

        _isProgressBarVisible.value = true

        commentsService.blockAuthorOfComment(userId, onSuccess = {
            _isProgressBarVisible.value = false
            reloadHistory()
        }, onFailure = {
            _isProgressBarVisible.value = false
            _error.value = it?.description
        })
    }

    fun replyToMessageAtPosition(position: Int) {
        // The position indexes the published UI list. An out-of-range position is ignored.
        val message = comments.value?.getOrNull(position) ?: return

        replyToMessage = message

        // Inserting the mention at the cursor
        val mentionedAuthor = "@"+message.author+' '
        // An empty range at the cursor means a pure insertion. For example, with empty input, the
        // cursor at 0 and author "ann", the input becomes "@ann ". lastSelectionStart isn't moved
        // here, so it waits for the next selection callback from the view.
        inputText = inputText.replaceRange(lastSelectionStart until lastSelectionStart, mentionedAuthor)
        onInputTextChanged(inputText)
        replaceInputValue?.invoke(mentionedAuthor, lastSelectionStart until lastSelectionStart)
    }

    fun dismissReply() {
        replyToMessage = null
    }

    private fun updateComments(messages: List<Message>?) {
        // Mapping runs off the main thread. LiveData is set back on Main. Messages whose toUIModel
        // returns null are dropped. A null list shows the empty state. A newer update cancels an
        // older one still mapping, so an older list never replaces a newer one.
        updateCommentsJob?.cancel()
        updateCommentsJob = GlobalScope.launch {
            val uiModels = messages?.mapNotNull { it.toUIModel() } ?: listOf()
            withContext(Dispatchers.Main) {
                _comments.value = uiModels
                _isNoItemsVisible.value = uiModels.isEmpty()
            }
        }
    }

    private fun fetchMentions() {
        // The filter is captured when the call is made, so the debounced request and its staleness
        // check both use this value.
        val filter = usernameFilter ?: ""

        // The spinner shows only when no names are listed yet, so names already shown stay visible
        // while a refresh runs.
        if (_mentionPickerValues.value.orEmpty().isEmpty()) {
            _isMentionPickerActivityIndicatorVisible.value = true
        }

        userLookupDebouncer.debounceAction {
            commentsService.loadMentionNames(filter) { fetchedNames ->
                if (filter == (usernameFilter ?: "")) {
                    _isMentionPickerActivityIndicatorVisible.value = false
                    _mentionPickerValues.value = fetchedNames
                }
            }
        }
    }

    private fun findMentionNameFilterRange(): IntRange? {
        // This needs lastSelectionStart to be no greater than the text length, or substring
        // throws.
        val inputStringUpToSelectionIndex = inputText.substring(0..<lastSelectionStart)
        val lastAtIndex = inputStringUpToSelectionIndex.lastIndexOf("@")
        if (lastAtIndex >= 0) {
            val substringAfterAt = inputStringUpToSelectionIndex.substring(lastAtIndex)
            // Any space after the "@" means the mention is finished. For example, "hi @jo x" with
            // the cursor at the end gives null. Right after the "@", as in "hi @" with the cursor
            // at 4, the range is the empty 4..<4, so the filter is "" and the picker shows.
            if (!substringAfterAt.drop(1).contains(" ")) {
                return lastAtIndex+1..<lastSelectionStart
            }
        }

        return null
    }

    override fun nextPageAvailabilityChanged() {
        // Called by the service when paging changes, and the indicator tracks whether another page
        // exists.
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
    }

    override fun commentsChanged(messages: List<Message>?) {
        // Goes through the same cancel-and-remap path as resetState, so the newest list wins.
        updateComments(messages)
    }

    override fun loadMessagesFailed(error: ApiError) {
        // Surfaces the error text, which stays until dismissErrorMessage or resetState clears it.
        _error.value = error.description
    }
}
