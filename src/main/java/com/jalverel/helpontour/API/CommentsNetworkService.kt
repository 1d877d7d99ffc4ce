/*
 * Groups the network calls used by the comments feature. Each method passes its arguments and
 * completion straight to a request object that the service creates once, when it is constructed.
 * Every instance has its own request objects. The mention-name lookup is available only when a
 * usernames URL is given.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.API.Requests.BlockUserRequest
import com.jalverel.helpontour.API.Requests.BlockUserRequestImpl
import com.jalverel.helpontour.API.Requests.GetMessagesRequest
import com.jalverel.helpontour.API.Requests.GetMessagesRequestImpl
import com.jalverel.helpontour.API.Requests.MentionNamesRequest
import com.jalverel.helpontour.API.Requests.MentionNamesRequestImpl
import com.jalverel.helpontour.API.Requests.PostMessageRequest
import com.jalverel.helpontour.API.Requests.PostMessageRequestImpl
import com.jalverel.helpontour.API.Requests.PostReportRequest
import com.jalverel.helpontour.API.Requests.PostReportRequestImpl

class CommentsNetworkService(private val usernamesUrl: String?) {
  private val getMessagesRequest: GetMessagesRequest = GetMessagesRequestImpl()
  private val postMessageRequest: PostMessageRequest = PostMessageRequestImpl()
  private val postReportRequest: PostReportRequest = PostReportRequestImpl()
  private val blockUserRequest: BlockUserRequest = BlockUserRequestImpl()
  /**
   * This is built only when usernamesUrl is non-null. Otherwise the field stays null for the whole
   * life of the service.
   */
  private val mentionNamesRequest: MentionNamesRequest? = usernamesUrl?.let { MentionNamesRequestImpl(it) }

  fun getMessages(link: String, completion: GetMessagesRequest.Completion) {
    getMessagesRequest.execute(link, completion)
  }

  fun postMessage(link: String, text: String, replyToMessageId: Int?, completion: PostMessageRequest.Completion) {
    postMessageRequest.execute(link, text, replyToMessageId, completion)
  }

  fun postCommentReport(commentId: Int, completion: PostReportRequest.Completion) {
    postReportRequest.reportComment(commentId, completion)
  }

  fun blockUser(userId: Int, completion: BlockUserRequest.Completion) {
    blockUserRequest.blockUser(userId, completion)
  }

  /**
   * The query and completion are handed to the mention-name request unchanged.
   */
  fun loadMentionNames(query: String, completion: MentionNamesRequest.Completion){
    // Without a usernames URL this call does nothing, so the completion is never invoked and
    // callers get no success or error.
    mentionNamesRequest?.execute(query, completion)
  }
}
