/*
 * Maps post ids to the post-type like found for each, updated either from fetched posts and likes
 * or from single like changes.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Like
import com.jalverel.helpontour.Models.Post

class PostLikesRepository {
    private val likesMap = mutableMapOf<Int, Like>()

    fun appendLikes(posts: List<Post>?, likes: List<Like>?) {
        posts.orEmpty().forEach { post: Post ->
            val like = likes?.firstOrNull { it.isPostLike() && it.likableId == post.id }
            // A post with no matching like loses any stored like, so appending clears stale likes
            // for those posts; a null likes list clears them all.
            if (like == null) likesMap.remove(post.id) else likesMap[post.id] = like
        }
    }

    fun replaceLikes(posts: List<Post>?, likes: List<Like>?) {
        // Clearing first drops likes for posts absent from the new list.
        likesMap.clear()
        appendLikes(posts, likes)
    }

    fun appendLike(like: Like) {
        val id = like.likableId
        // Likes on other item types, or without a target id, are ignored.
        if (!like.isPostLike() || id == null) return
        likesMap[id] = like
    }

    fun removeLike(postId: Int) {
        likesMap.remove(postId)
    }

    fun getLike(postId: Int): Like? {
        return likesMap[postId]
    }
}
