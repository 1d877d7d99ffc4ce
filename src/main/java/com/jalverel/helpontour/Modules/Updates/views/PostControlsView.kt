/*
 * Builds the control row shown under a post: the date stretched across the left, then the likes
 * and comments counters at the right. Owners fill it through the setters with already formatted
 * strings. Taps arrive through onLikeTap and onCommentsTap, which are looked up at tap time.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.onSingleClick

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * The row under a post: its date, then the like and comments buttons with their counts.
 */
class PostControlsView(context: Context) : _LinearLayout(context) {
    var onLikeTap: () -> Unit = {}
    var onCommentsTap: () -> Unit = {}

    private val dateTV: TextView
    private val likesTV: TextView
    private val commentsTV: TextView

    init {
        val config = ArtistConfig.shared.feedParams
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, dip(8), 0, dip(16))

        // Width 0 with weight 1 lets the date take all the space the two counters leave, which
        // pushes them to the right end.
        dateTV = textView {
            setupConfig(config.authorLabel)
        }.lparams(0, wrapContent) {
            weight = 1f
        }

        likesTV = textView {
            setupConfig(config.messageLabel)
            onSingleClick { onLikeTap() }
        }.lparams {
            leftMargin = dip(16)
        }

        commentsTV = textView {
            setupConfig(config.messageLabel)
            onSingleClick { onCommentsTap() }
        }.lparams {
            leftMargin = dip(16)
        }
    }

    fun setDate(date: String) {
        dateTV.text = date
    }

    fun setLikes(likes: String, isLiked: Boolean) {
        // Liked posts get a filled heart and unliked posts an outline one; isSelected is set to
        // the same state.
        likesTV.text = (if (isLiked) "♥ " else "♡ ") + likes
        likesTV.isSelected = isLiked
    }

    fun setCommentsCount(count: String) {
        // The count follows a fixed symbol and a space.
        commentsTV.text = "\uD83D\uDCAC $count"
    }

    fun setCommentsBadgeVisible(isVisible: Boolean) {
        // GONE takes the counter out of the layout, so the likes counter becomes the last item at
        // the right.
        commentsTV.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
