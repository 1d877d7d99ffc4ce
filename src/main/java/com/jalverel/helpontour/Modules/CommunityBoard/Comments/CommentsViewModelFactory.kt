/*
 * Creates a CommentsViewModel from the chat id, URLs, message store and current user id given to
 * the factory, so a ViewModelProvider can build it with arguments.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.jalverel.helpontour.Data.MessagesStore

class CommentsViewModelFactory(
    private val chatId: Int,
    private val urlString: String,
    private val usernamesUrl: String?,
    private val messagesStore: MessagesStore,
    private val currentUserId: Int?): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // Any requested class gets a CommentsViewModel, which is why the result needs an unchecked
        // cast.
        return CommentsViewModel(
            chatId,
            urlString,
            usernamesUrl,
            messagesStore,
            currentUserId
        ) as T
    }
}
