/*
 * Groups the feed, report, block and like calls behind one object. That object owns one concrete
 * request implementation per call, and each is created when the service is built. Results never
 * come back as return values: every method hands its Completion straight on, and the request
 * object calls it later. The feed-category method is the only one with a branch of its own, and
 * the constructor argument steers it.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.API.Requests.BlockUserRequest
import com.jalverel.helpontour.API.Requests.BlockUserRequestImpl
import com.jalverel.helpontour.API.Requests.FeedCategoriesRequestImpl
import com.jalverel.helpontour.API.Requests.FeedCategoryRequest
import com.jalverel.helpontour.API.Requests.PostReportRequest
import com.jalverel.helpontour.API.Requests.PostReportRequestImpl
import com.jalverel.helpontour.API.Requests.PostsRequest
import com.jalverel.helpontour.API.Requests.PostsRequestInterface
import com.jalverel.helpontour.API.Requests.likes.DeleteLikeRequest
import com.jalverel.helpontour.API.Requests.likes.DeleteLikeRequestImpl
import com.jalverel.helpontour.API.Requests.likes.GetLikesRequest
import com.jalverel.helpontour.API.Requests.likes.GetLikesRequestImpl
import com.jalverel.helpontour.API.Requests.likes.PostLikeRequest
import com.jalverel.helpontour.API.Requests.likes.PostLikeRequestImpl
import com.jalverel.helpontour.Models.FeedCategory

/**
 * Each call is forwarded to its own request object. Given feed categories are answered at once,
 * without asking the server.
 */
class PostsNetworkService(private val feedCategories: List<FeedCategory>?) {
  /**
   * Created eagerly and kept for the life of this service, so repeated calls of one kind all go
   * through the same request instance.
   */
  private val feedCategoryRequest: FeedCategoryRequest = FeedCategoriesRequestImpl()
  private val postsRequest: PostsRequestInterface = PostsRequest()
  private val postReportRequest: PostReportRequest = PostReportRequestImpl()
  private val blockUserRequest: BlockUserRequest = BlockUserRequestImpl()
  private val getLikesRequest: GetLikesRequest = GetLikesRequestImpl()
  private val postLikeRequest: PostLikeRequest = PostLikeRequestImpl()
  private val deleteLikeRequest: DeleteLikeRequest = DeleteLikeRequestImpl()

  fun loadFeedCategories(completion: FeedCategoryRequest.Completion) {
    // The check is for null only. A preset empty list still wins: success receives an empty list
    // and no request is sent.
    if (feedCategories != null) completion.success(feedCategories) else feedCategoryRequest.loadFeedCategories(completion)
  }

  /**
   * The url is passed on unchanged. The Completion also receives a next-page link and a likes link
   * next to the posts.
   */
  fun loadPosts(url: String, completion: PostsRequestInterface.Completion) {
    postsRequest.loadPosts(url, completion)
  }

  fun reportPostRequest(postId: Int, completion: PostReportRequest.Completion) {
    postReportRequest.reportPost(postId, completion)
  }

  fun blockUser(userId: Int, completion: BlockUserRequest.Completion) {
    blockUserRequest.blockUser(userId, completion)
  }

  /**
   * Likes are addressed by a link here rather than an id. The completion also passes a next-page
   * link.
   */
  fun getLikes(link: String, completion: GetLikesRequest.Completion) {
    getLikesRequest.execute(link, completion)
  }

  /**
   * A like is created from the post id, but deleteLike below takes the id of the like itself, not
   * the post.
   */
  fun postLike(postId: Int, completion: PostLikeRequest.Completion) {
    postLikeRequest.execute(postId, completion)
  }

  fun deleteLike(likeId: Int, completion: DeleteLikeRequest.Completion) {
    deleteLikeRequest.execute(likeId, completion)
  }
}
