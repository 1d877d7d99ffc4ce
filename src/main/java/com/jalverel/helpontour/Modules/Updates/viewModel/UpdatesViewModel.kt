/*
 * Drives a paginated feed of posts. It loads the first page, then later pages, from a network
 * service and can fetch the likes for each page before it stores posts and likes in two
 * repositories. It publishes UI models and screen flags through LiveData. Like toggles show at
 * once from a map of pending states, send at most one request per post at a time, and are
 * reconciled with the likes repository when each request ends. Changes to posts or likes end in
 * updatePosts, which rebuilds the whole UI array from the post list through the mapping extensions
 * at the end.
 */
package com.jalverel.helpontour.Modules.Updates.viewModel

import android.net.Uri
import android.text.format.DateUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jalverel.helpontour.API.ApiClientError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.PostsNetworkService
import com.jalverel.helpontour.API.Requests.BlockUserRequest
import com.jalverel.helpontour.API.Requests.PostReportRequest
import com.jalverel.helpontour.API.Requests.PostsRequestInterface
import com.jalverel.helpontour.API.Requests.likes.DeleteLikeRequest
import com.jalverel.helpontour.API.Requests.likes.GetLikesRequest
import com.jalverel.helpontour.API.Requests.likes.PostLikeRequest
import com.jalverel.helpontour.Data.PostLikesRepository
import com.jalverel.helpontour.Data.UpdatesFeedRepository
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.Like
import com.jalverel.helpontour.Models.Post
import com.jalverel.helpontour.Models.PostCommentURL
import com.jalverel.helpontour.Models.PostMedia
import com.jalverel.helpontour.Models.UIModels.PostUIModel

import java.util.ArrayList
import java.util.Locale
import kotlin.properties.Delegates

/**
 * url is the first-page link that loadPosts requests. Completion callbacks assign LiveData values
 * directly, which LiveData allows only on the main thread.
 */
class UpdatesViewModel(
    val title: String,
    val url: String,
    private val networkService: PostsNetworkService,
    private val userRepository: UserRepository
) {

    /**
     * Set by both loads; loadNextPortion refuses to start while it is true, so no two page
     * requests overlap.
     */
    private var isLoading: Boolean = false
    private var requestInProgress: String? = null
    private val postsRepository = UpdatesFeedRepository()
    private val likesRepository = PostLikesRepository()

    private val _posts = MutableLiveData<Array<PostUIModel>>()
    private val _networkError = MutableLiveData<String?>()
    internal val _displayLoadingCell = MutableLiveData<Boolean>()
    private val _isActivityIndicatorVisible = MutableLiveData<Boolean>()
    private val _isNoPostsLabelVisible = MutableLiveData<Boolean>()

    /**
     * Like state the user chose but the server has not yet confirmed, keyed by post id; a missing
     * key means the likes repository decides.
     */
    private val temporaryLikes = mutableMapOf<Int, Boolean>()
    /**
     * Post ids with a like or unlike request in flight, which keeps to one request per post.
     */
    private val likeRequestInProgress: MutableList<Int> = mutableListOf()

    /**
     * The loading cell shows exactly when a further page link exists, so every assignment to this
     * property also updates the cell.
     */
    private var nextPageLink: String? by Delegates.observable(null as String?) { p, old, new ->
        _displayLoadingCell.value = new != null
    }

    /**
     * Publishes an empty feed with all flags off; no request is sent until loadPosts is called.
     */
    init {
        _isActivityIndicatorVisible.value = false
        _posts.value = arrayOf()
        _networkError.value = null
        _isNoPostsLabelVisible.value = false
        nextPageLink = null
        updatePosts()

    }

    val posts: LiveData<Array<PostUIModel>>
        get() = _posts

    val networkError: LiveData<String?>
        get() = _networkError

    val displayLoadingCell: LiveData<Boolean>
        get() = _displayLoadingCell

    val isActivityIndicatorVisible: LiveData<Boolean>
        get() = _isActivityIndicatorVisible

    val isNoPostsLabelVisible: LiveData<Boolean>
        get() = _isNoPostsLabelVisible

    fun dismissErrorMessage() {
        _networkError.value = null
    }

    /**
     * Clearing the link makes any page response still in flight fail the pageLink check in
     * loadNextPortionOnSuccess and be dropped. The cell is forced visible after that, because the
     * cleared link had just hidden it.
     */
    fun loadPosts() {
        isLoading = true
        nextPageLink = null
        _displayLoadingCell.value = true

        networkService.loadPosts(url, object : PostsRequestInterface.Completion {
            override fun success(posts: Array<Post>?, nextPageLink: String?, likesLink: String?) {
                if (likesLink == null) {
                    loadPostsOnSuccess(posts, nextPageLink, listOf())
                } else {
                    // If the likes request fails, the whole reload fails and the fetched posts are
                    // not stored.
                    loadLikes(likesLink, {
                        loadPostsOnSuccess(posts, nextPageLink, it)
                    }, {
                        loadPostsOnFailure(it)
                    })
                }
            }

            override fun failure(error: ApiError) {
                loadPostsOnFailure(error)
            }
        })
    }

    /**
     * Replaces the feed and its likes wholesale and drops pending toggles, so old choices don't
     * override the new like data.
     */
    private fun loadPostsOnSuccess(posts: Array<Post>?, nextPageLink: String?, likes: List<Like>) {
        _isActivityIndicatorVisible.value = false
        temporaryLikes.clear()
        likesRepository.replaceLikes(posts?.toList(), likes)
        // Qualified because the parameter shadows the property; this assignment also sets the
        // loading cell.
        this@UpdatesViewModel.nextPageLink = nextPageLink
        isLoading = false
        _networkError.value = null
        val newPosts = posts?.toList() ?: listOf()
        postsRepository.posts = newPosts
        _isNoPostsLabelVisible.value = newPosts.isEmpty()
        updatePosts()
    }

    private fun loadPostsOnFailure(error: ApiError) {
        isLoading = false
        // The loading cell shown for the reload goes, as the cleared link has no page to load.
        _displayLoadingCell.value = false
        _networkError.value = error.description
    }

    /**
     * Flips the state the user sees. For example, a post liked in the repository with no pending
     * entry becomes pending false and a delete request starts; a second tap during that request
     * only sets pending true, and the finish handler resolves it.
     */
    fun changePostLike(postId: Int) {
        val state = !likeState(postId)
        temporaryLikes[postId] = state
        syncronizeLike(postId)
        updatePosts()
    }

    fun reportPost(postId: Int) {
        _isActivityIndicatorVisible.value = true
        networkService.reportPostRequest(postId, object : PostReportRequest.Completion {
            override fun success() {
                _isActivityIndicatorVisible.value = false
            }

            override fun failure(error: ApiError) {
                _isActivityIndicatorVisible.value = false
                _networkError.value = error.description
            }
        })
    }

    /**
     * Returns silently when the post isn't in the feed or has no author id.
     */
    fun blockAuthorOfPost(postId: Int) {
        val post = postsRepository.posts.firstOrNull { it.id == postId }
        val userId = post?.author?.id ?: return

        _isActivityIndicatorVisible.value = true
        networkService.blockUser(userId, object : BlockUserRequest.Completion {
            override fun success() {
                _isActivityIndicatorVisible.value = false
                // Reloads from the first page, replacing the whole feed.
                loadPosts()
            }

            override fun failure(error: ApiError) {
                _isActivityIndicatorVisible.value = false
                _networkError.value = error.description
            }
        })
    }

    fun loadNextPortion() {
        val pageLink = nextPageLink
        // Needs a next link and no load already running.
        if (isLoading || requestInProgress != null || pageLink == null) return
        isLoading = true

        networkService.loadPosts(pageLink, object : PostsRequestInterface.Completion {
            override fun success(posts: Array<Post>?, nextPageLink: String?, likesLink: String?) {
                if (likesLink == null) {
                    loadNextPortionOnSuccess(pageLink, posts, nextPageLink, listOf())
                } else {

                    loadLikes(likesLink, {
                        loadNextPortionOnSuccess(pageLink, posts, nextPageLink, it)
                    }, {
                        loadNextPortionOnFailure(it)
                    })

                }
            }

            override fun failure(error: ApiError) {
                loadNextPortionOnFailure(error)
            }
        })
    }

    private fun loadNextPortionOnSuccess(
        pageLink: String,
        posts: Array<Post>?,
        nextPageLink: String?,
        likes: List<Like>
    ) {
        // The feed was reloaded while this page was loading
        if (pageLink != this@UpdatesViewModel.nextPageLink) return
        likesRepository.appendLikes(posts?.toList(), likes)
        this@UpdatesViewModel.nextPageLink = nextPageLink
        isLoading = false
        _networkError.value = null
        // Appends the page to the existing list; posts with repeated ids are not filtered out.
        postsRepository.posts += posts?.toList() ?: listOf()
        updatePosts()
    }

    /**
     * The link is kept and the loading cell stays, so a later call requests the same page again.
     */
    private fun loadNextPortionOnFailure(error: ApiError) {
        isLoading = false
        _networkError.value = error.description
    }

    fun getPost(postId: Int): Post? {
        return postsRepository.posts.firstOrNull { it.id == postId }
    }

    private fun loadLikes(
        link: String,
        onSuccess: (likes: List<Like>) -> Unit,
        onFailure: (error: ApiError) -> Unit,
    ) {

        // Only the likes in this response are passed on; its nextPageLink is not followed.
        networkService.getLikes(link, object : GetLikesRequest.Completion {

            override fun failure(error: ApiError) {
                onFailure(error)
            }

            override fun success(likes: Array<Like>?, nextPageLink: String?) {
                onSuccess(likes?.toList() ?: listOf())
            }

        })
    }

    /**
     * A count shown for a post comes from the server count, moved by one when the user's choice
     * differs from the confirmed state. For example, a count of 10 that is not liked, with pending
     * true, shows 11; a count of 0 that is liked, with pending false, shows 0 after the clamp.
     */
    private fun updatePosts() {
        _posts.value = postsRepository.posts.map { post ->
            val uiPost = post.toUIModel()
            val synchronizedLikeState = synchronizedLikeState(post.id)
            val likeState = likeState(post.id)

            // Confirmed requests already change likesCount on the post itself, so the adjustment
            // applies only while the two states differ, to avoid counting twice.
            var likesCount = post.likesCount ?: 0
            if (synchronizedLikeState != likeState) {
                if (likeState) {
                    likesCount += 1
                } else {
                    likesCount -= 1
                    likesCount = maxOf(likesCount, 0)
                }
            }

            uiPost.isLiked = likeState(uiPost.id)
            // The format uses the default locale's grouping, for example 1234 becomes "1,234" in
            // an English locale.
            uiPost.likesCount = "%,d".format(likesCount)

            uiPost
        }.toTypedArray()
    }

    /**
     * A pending choice wins over the repository.
     */
    private fun likeState(postId: Int): Boolean {
        val tmpState = temporaryLikes[postId]
        return tmpState ?: synchronizedLikeState(postId)
    }

    private fun synchronizedLikeState(postId: Int): Boolean {
        return likesRepository.getLike(postId) != null
    }

    private fun syncronizeLike(postId: Int) {
        // Does nothing without a pending choice, or while a request for this post runs, because
        // the finish handler calls back here.
        if (!temporaryLikes.containsKey(postId)) return
        if (likeRequestInProgress.contains(postId)) return

        // The post object is captured now, so its count is updated even if a reload has replaced
        // the list since.
        val post = postsRepository.posts.firstOrNull { it.id == postId }
        if (temporaryLikes[postId] == true) {
            //add like

            likeRequestInProgress.add(postId)
            networkService.postLike(postId, object : PostLikeRequest.Completion {

                override fun success(like: Like?) {
                    if (like != null) {
                        likesRepository.appendLike(like)
                        post?.let { it.likesCount = (it.likesCount ?: 0) + 1 }
                    }
                    syncronizeLikeOnRequestFinished(postId)
                }

                override fun failure(error: ApiError) {
                    temporaryLikes.remove(postId)
                    syncronizeLikeOnRequestFinished(postId)
                    _networkError.value = error.description
                }

            })

        } else {
            //remove like
            val like = likesRepository.getLike(postId) ?: return
            likeRequestInProgress.add(postId)

            networkService.deleteLike(like.id, object : DeleteLikeRequest.Completion {

                override fun success() {
                    likesRepository.removeLike(postId)
                    post?.let { it.likesCount = maxOf(((it.likesCount ?: 0) - 1), 0) }
                    syncronizeLikeOnRequestFinished(postId)
                }

                override fun failure(error: ApiError) {
                    //simply remove like from repo because it's not need to be there cause it's deleted

                    if (error is ApiClientError && error.statusCode == 404) {
                        likesRepository.removeLike(postId)
                        post?.let { it.likesCount = maxOf(((it.likesCount ?: 0) - 1), 0) }
                    } else {
                        temporaryLikes.remove(postId)
                        _networkError.value = error.description
                    }

                    syncronizeLikeOnRequestFinished(postId)
                }

            })
        }
    }

    /**
     * When the pending choice matches the stored state, the pending entry goes. Otherwise the user
     * toggled again during the request and another request starts; for example, a like that
     * succeeded while pending became false leads to a delete.
     */
    private fun syncronizeLikeOnRequestFinished(id: Int) {
        likeRequestInProgress.remove(id)
        val synchActualState = likesRepository.getLike(id) != null
        if (temporaryLikes[id] == synchActualState) {
            temporaryLikes.remove(id)
        } else {
            syncronizeLike(id)
        }

        updatePosts()
    }
}

// Missing image dimensions fall back to 100
private fun PostMedia.toUIModel()= PostUIModel.Media().also {
    // Missing image dimensions fall back to 100.
    it.imageUrl  = imageUrl ?: ""
    it.videoUrl  = videoUrl
    it.imageWidth = imageWidth ?: 100
    it.imageHeight = imageHeight ?: 100  }

private fun PostCommentURL.toUIModel()= if(url != null &&start != null &&length != null) PostUIModel.PostCommentURL(url,start,length) else null

/**
 * Builds the UI model for one post, turning missing flags into false, missing text into empty
 * strings and a missing message count into "0".
 */
private fun Post.toUIModel() = PostUIModel().also {
    it.id = this.id
    it.isExclusive = isExclusive ?: false
    it.isFeatured= isFeatured ?: false
    it.isLocked = isLocked ?: false
    it.lockedTextImage = lockedTextImage
    it.info = comment ?: ""
    it.authorName = author?.username ?: ""
    it.authorAvatarUrl = author?.avatarUrl
    it.authorBadgeUrl = author?.badgeIconUrlString?.let { Uri.parse(it) }
    it.commentsLink = chat?.messagesUrl
    it.authorPublicProfileURL = author?.publicProfileUrl
    it.usernamesUrl = chat?.usernamesUrl
    it.isLivestream = isLivestream
   it.commentsCount = String.format("%,d", (chat?.messagesCount ?: 0))
    // The chat model is set only when the post has a chat.
    if(chat != null) it.chat = PostUIModel.Chat(chat?.messagesUrl, chat?.usernamesUrl)

    // The date stays unset without publishedAt; otherwise it is a relative span such as "5 MINUTES
    // AGO", rounded to seconds and uppercased with English rules.
    publishedAt?.time?.let{ time -> it.date = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString().uppercase(Locale.ENGLISH) }

    // A locked post with a locked image shows only that image
    it.media = when {
        // A locked post with a locked image shows only that image, at a fixed size of 100 by 100.
        it.isLocked && !lockedImageUrl.isNullOrBlank() -> arrayListOf<PostUIModel.Media>().also { list ->

            val media = PostUIModel.Media()

            media.imageUrl =  lockedImageUrl  ?: ""
            media.imageHeight = 100
            media.imageWidth = 100
            list.add(media)
        }
        else ->  ArrayList(media?.map { it.toUIModel() } ?: emptyList())
    }

    // Comment links lacking any of their three fields are left out.
    it.urlsInComment = urlsInComment?.mapNotNull { it.toUIModel() } ?: emptyList()
}
