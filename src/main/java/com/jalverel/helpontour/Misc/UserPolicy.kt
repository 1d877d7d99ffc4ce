/*
 * Decides whether the current user may perform an action, answering ALLOW or REQUEST_SUBSCRIPTION.
 * Each check reads one gating flag, taken from the artist config, the post or the livestream. It
 * asks whether the user is a subscriber only when that flag is true.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.Livestream
import com.jalverel.helpontour.Models.Post

class UserPolicy(private val userRepository: UserRepository) {
    /**
     * A missing user counts as not subscribed.
     */
    private fun isSubscriber() = userRepository.user?.subscriber ?: false

    enum class CommonAction {CREATE_POST}

    fun canProceedUserCommonAction(action: CommonAction): Result {
        // Allowed to do anything by default
        return when (action) {
            CommonAction.CREATE_POST -> {
                // Only a true flag restricts post creation. Any other value falls through to else
                // and allows it.
                when (ArtistConfig.shared.postCreationOnlyForSubscribers) {
                    true -> if (isSubscriber()) {
                        Result.ALLOW
                    } else {
                        Result.REQUEST_SUBSCRIPTION
                    }
                    else -> Result.ALLOW
                }
            }
        }
    }

    enum class PostAction {VIEW_COMMENTS, LIKE, VIEW_PROFILE, REPORT_POST, BLOCK_USER}

    fun canProceedUserPostAction(action: PostAction, post: Post): Result {
        // Allowed to do anything by default
        return when (action) {
            // All five post actions share one rule: a locked post needs a subscription. Example: a
            // non-subscriber liking a locked post gets REQUEST_SUBSCRIPTION.
            PostAction.VIEW_COMMENTS,
            PostAction.LIKE,
            PostAction.VIEW_PROFILE,
            PostAction.REPORT_POST,
            PostAction.BLOCK_USER -> when (post.isLocked) {
                true -> if (isSubscriber()) {
                    Result.ALLOW
                } else {
                    Result.REQUEST_SUBSCRIPTION
                }
                else -> Result.ALLOW
            }
        }
    }

    enum class LivestreamAction {WATCH_LIVESTREAM}

    fun canProceedUserLivestreamAction(action: LivestreamAction, livestream: Livestream): Result {
        // Allowed to do anything by default
        return when (action) {
            // A true flag limits watching to subscribers. Any other value allows it.
            LivestreamAction.WATCH_LIVESTREAM -> when (livestream.onlyForSubscribers) {
                true -> if (isSubscriber()) {
                    Result.ALLOW
                } else {
                    Result.REQUEST_SUBSCRIPTION
                }
                else -> Result.ALLOW
            }
        }
    }

    /**
     * REQUEST_SUBSCRIPTION is returned only when a gate is set and the user is not a subscriber.
     */
    enum class Result {ALLOW, REQUEST_SUBSCRIPTION}
}
