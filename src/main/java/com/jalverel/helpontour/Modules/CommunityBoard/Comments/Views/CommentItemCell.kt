/*
 * Builds one comment row in code with Anko: a rounded avatar on the left and, to its right, a
 * column holding the username with a more button, then the message body with tappable links, then
 * the time with a reply label. The views are created once in init and filled by setupWithItem,
 * which can run again on the same cell for another item. It overwrites the text fields and either
 * loads a new avatar or clears the old one. The row handles no taps itself and passes each one to
 * a nullable callback property that the caller sets.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.Misc.addLink
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import com.jalverel.helpontour.Modules.Updates.views.PostActionButton
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import com.jalverel.helpontour.UIConfigComponents.toTypeface
import com.jalverel.helpontour.UIConfigComponents.toColorStateList
import com.jalverel.helpontour.toDipFloat
import com.bumptech.glide.Glide

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView

class CommentItemCell(context: Context) :
    _RelativeLayout(context) {
    private lateinit var avatarImageView: ImageView
    private lateinit var usernameTV: TextView
    private lateinit var bodyTV: TextView
    private lateinit var timeTV: TextView
    /**
     * Each callback is read when the tap happens, not when the listener is attached, so it can be
     * set or replaced after construction; a null callback makes the tap do nothing.
     */
    var onReplyButtonTap: (() -> Unit)? = null
    var onAutorTap: (() -> Unit)? = null
    var onMoreButtonTap: (() -> Unit)? = null
    var onLinkTap: ((MessageUIModel.MessageURL) -> Unit)? = null

    /**
     * Style is read once from the shared artist config, and init takes every color, font and size
     * from it.
     */
    private val uiConfig: CommentsScreen.MessageItem = ArtistConfig.shared.communityBoardChat.messageItem

    init {
        // A 20dp corner radius on a 40dp square frame makes the avatar a circle.
        val avatarFrame = ankoView({ RoundedFrameLayout(it) }, 0) {
            setCornerRadius(20.toDipFloat())
            avatarImageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                backgroundColor = uiConfig.avatar.backgroundColor.hexToColor()
            }.lparams(width = matchParent, height = matchParent)

            onSingleClick {
                onAutorTap?.invoke()
            }
        }
        // The avatar's 24dp left margin plus its 40dp width ends at 64dp, so the column's 76dp
        // left margin leaves a 12dp gap between them.
        avatarFrame.layoutParams =
            RelativeLayout.LayoutParams(dip(40), dip(40)).apply {
                topMargin = dip(32)
                leftMargin = dip(24)
            }

        verticalLayout {
            constraintLayout {
                usernameTV = textView {
                    textColor = uiConfig.usernameLabel.color.hexToColor()
                    typeface = uiConfig.usernameLabel.font.toTypeface()
                    textSize = uiConfig.usernameLabel.fontSize
                    gravity = Gravity.CENTER_VERTICAL
                    onSingleClick {
                        onAutorTap?.invoke()
                    }
                }.lparams {
                    // The username's height is fixed to the configured line height, so the row
                    // keeps the same height whatever the font reports.
                    topToTop = PARENT_ID
                    leftToLeft = PARENT_ID
                    width = wrapContent
                    height = dip(uiConfig.usernameLabel.lineHeight)
                }
                // The more button is pinned to the top-right corner of the same row, opposite the
                // username.
                ankoView({ PostActionButton(it) }, 0) {
                    onSingleClick {
                        onMoreButtonTap?.invoke()
                    }
                }.lparams {
                    topToTop = PARENT_ID
                    rightToRight = PARENT_ID
                    width = wrapContent
                    height = wrapContent
                }
            }

            bodyTV = textView {
                // This movement method is what lets the clickable spans that setupWithItem adds to
                // the body receive taps.
                movementMethod = LinkMovementMethod.getInstance()
                uiConfig.bodyLabel.apply(this)
            }.lparams(width = matchParent, height = wrapContent)

            relativeLayout {
                timeTV = textView {
                    // The generated id gives rightOf(timeTV) below a view to anchor the reply
                    // label to.
                    id = View.generateViewId()
                    // The time label and reply button styles are optional in the config; when
                    // either is null, that view keeps its default text style.
                    uiConfig.timeLabel?.apply(this)
                    gravity = Gravity.CENTER_VERTICAL
                }.lparams {
                    centerVertically()
                }

                textView("Reply") {
                    isClickable = true
                    isFocusable = true
                    uiConfig.replyButton?.let {
                        setTextColor(it.title.color.toColorStateList())
                        typeface = it.title.font.toTypeface()
                        textSize = it.title.fontSize
                    }
                    gravity = Gravity.CENTER_VERTICAL

                    onSingleClick {
                        onReplyButtonTap?.invoke()
                    }

                    // GONE rather than INVISIBLE, so a hidden reply label takes no space beside
                    // the time.
                    visibility = if (uiConfig.isReplyButtonVisible) { View.VISIBLE } else { View.GONE }

                }.lparams {
                    leftMargin = dip(4)
                    centerVertically()
                    rightOf(timeTV)
                }
            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(3)
            }
        }.lparams(width = matchParent, height = wrapContent) {
            // This 32dp top margin matches the avatar's, so the username row starts level with the
            // avatar.
            topMargin = dip(32)
            rightMargin = dip(24)
            leftMargin = dip(76)
            bottomMargin = dip(32)
        }
    }

    fun setupWithItem(item: MessageUIModel) {
        usernameTV.text = item.author
        timeTV.text = item.date

        val spannableBody = SpannableString(item.body)
            // This local reads the same config again and shadows the field of the same name.
            val uiConfig: CommentsScreen.MessageItem = ArtistConfig.shared.communityBoardChat.messageItem
            item.links.forEach {
                // The range runs from start to start plus length, so a link with start 5 and
                // length 3 gives IntRange(5, 8).
                val range = IntRange(it.start, it.start + it.length)
                var typeface = uiConfig.bodyLabel.font.toTypeface()
                var color = uiConfig.bodyLabel.color.hexToColor()
                // Mentions take the username font and color; all other links take the body style.
                if (it.isMention) {
                    typeface = uiConfig.usernameLabel.font.toTypeface()
                    color = uiConfig.usernameLabel.color.hexToColor()
                }
                // The flag passed here is false for mentions and true for every other link.
                spannableBody.addLink(
                    range,
                    color,
                    typeface,
                    !it.isMention
                ) {
                    // The tapped link's own model is passed on, so the handler knows whether it
                    // was a mention.
                    onLinkTap?.invoke(it)
                }
            }
        bodyTV.text = spannableBody

        val avatarResource = item.avatarLink
        // Glide loads the avatar asynchronously into the image view when the item has a link.
        if (avatarResource != null) {
            Glide
                .with(context)
                .load(avatarResource)
                .into(avatarImageView)
        } else {
            // Clearing matters when a cell is set up again for an item with no avatar, or the
            // previous avatar, shown or still loading, would stay visible.
            Glide.with(context).clear(avatarImageView)
            avatarImageView.setImageDrawable(null)
        }
    }
}
