/*
 * Builds one feed post view in code with Anko. The post is a full-width media pager with a
 * featured label over it, a page-indicator row, and then a row holding a round avatar beside a
 * column. That column holds the exclusive label, the author and more-button row, either a caption
 * or a locked-text image, a comments button and the post controls. Callers assign the tap lambdas
 * and fill the view through setters that mostly switch child visibility. Media goes to
 * UpdatesPostPagerAdapter, and setMedia also resizes the pager and resets the indicator. A
 * scroll-state listener keeps the indicator on the current page afterwards.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.net.Uri
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.Misc.addLink
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Models.Image
import com.jalverel.helpontour.Models.UIModels.PostUIModel
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.FeedParams
import com.bumptech.glide.Glide
import com.rd.PageIndicatorView

import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class UpdatesPostView(context: Context) : ConstraintLayout(context) {
    /**
     * Each callback starts as a no-op lambda, so a tap that arrives before the owner assigns one
     * does nothing.
     */
    var onLinkTap: ((String) -> Unit) = {}
    var onLikeTap: (() -> Unit) = {}
    var onAuthorTap: (() -> Unit) = {}
    var onViewCommentButtonTap: (() -> Unit) = {}
    var onMoreButtonTap: (() -> Unit) = {}
    var onLockedTextImageTap: (() -> Unit) = {}


    private val mediaPagerAdapter = UpdatesPostPagerAdapter(context)

    /**
     * Has no backing field: reads and writes go straight to mediaPagerAdapter.onTap, so the
     * adapter is what invokes it with an index.
     */
    var onTap: ((index: Int) -> Unit)
        get() = mediaPagerAdapter.onTap
        set(value) {
            mediaPagerAdapter.onTap = value
        }

    private lateinit var viewPager: ViewPager
    private lateinit var featuredLabel: FeaturedLabel
    private lateinit var pageIndicator: PageIndicatorView
    private lateinit var pageIndicatorContainer: ViewGroup
    private lateinit var avatarImageView: ImageView
    private lateinit var avatarImageViewContainer: RoundedFrameLayout
    private lateinit var exclusiveLabel: ExclusiveLabel
    private lateinit var authorLabel: AuthorLabel
    private lateinit var authorLabelContainer: ViewGroup
    private lateinit var captionTextView: TextView
    private lateinit var lockedTextImageView: ImageView
    private lateinit var lockedTextImageConstraintLayout: ConstraintLayout
    private lateinit var viewCommentsButton: TextView
    private lateinit var postControlsView: PostControlsView


    /**
     * Read once per view at construction, and then used for colors, the avatar background and text
     * styling throughout init and setCaption.
     */
    private val config: FeedParams = ArtistConfig.shared.feedParams

    init {
        val displayMetrics = context.getResources().getDisplayMetrics()

        verticalLayout {
            id = R.id.updates_post_cell
            // The column is sized to the screen width in pixels rather than matchParent.
            lparams(displayMetrics.widthPixels, wrapContent)

            relativeLayout {
                // The pager starts square, at screen width on both sides, until setMedia gives it
                // a height from the first image's aspect ratio.
                viewPager = ankoView({ ViewPager(it) }, theme = 0) {
                    id = R.id.updates_post_view_pager
                    adapter = mediaPagerAdapter
                }.lparams(displayMetrics.widthPixels, displayMetrics.widthPixels)

                // Sits in the same RelativeLayout as the pager, so it overlaps the pager's
                // top-left corner; the elevations set after the layout keep it drawn above.
                featuredLabel = ankoView({ FeaturedLabel(it) }, theme = 0) {
                    id = R.id.updates_post_view_featured_label
                }.lparams(wrapContent, wrapContent) {
                    topMargin = context.dip(8)
                    leftMargin = context.dip(24)
                }
            }

            pageIndicatorContainer = relativeLayout {
                pageIndicator = ankoView({ PageIndicatorView(it) }, theme = 0) {
                    id = R.id.updates_post_cell_page_indicator
                    // These starting values are overwritten by setMedia, which sets count to the
                    // media size and selection to the current pager item.
                    count = 5
                    selection = 0
                    radius = 8
                    setPadding(12)
                    selectedColor = config.pageIndicatorColor.highlighted.hexToColor()
                    unselectedColor = config.pageIndicatorColor.disabled.hexToColor()
                }.lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }.lparams(matchParent, context.dip(30)) {
                topMargin = context.dip(8)
            }

            linearLayout {
                // 40dp for both sides of the avatar; a corner radius of half that size turns the
                // square into a circle.
                val avatarSize = context.dip(40)

                avatarImageViewContainer = ankoView({ RoundedFrameLayout(it) }, theme = 0) {
                    // `2.toFloat()` binds before the division, so this is Int divided by Float,
                    // e.g. 80px / 2f = 40f at density 2.
                    setCornerRadius(avatarSize / 2.toFloat())

                    avatarImageView = imageView {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        setBackgroundColor(config.avatar.backgroundColor.hexToColor())
                    }.lparams(avatarSize, avatarSize)

                }.lparams(wrapContent, wrapContent) {
                    topMargin = context.dip(8)
                    rightMargin = context.dip(12)
                }

                verticalLayout {

                    exclusiveLabel = ankoView({ ExclusiveLabel(it) }, theme = 0) {
                        id = R.id.updates_post_view_exclusive_label
                    }.lparams(wrapContent, wrapContent) {
                        topMargin = context.dip(8)
                    }

                    authorLabelContainer = constraintLayout {

                        authorLabel = ankoView({ AuthorLabel(it) }, theme = 0) {
                            // This text shows until the owner calls setAuthor.
                            setAuthor("Author")
                            onSingleClick { onAuthorTap() }
                        }.lparams(wrapContent, wrapContent) {
                            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        }

                        ankoView({ PostActionButton(it) }, theme = 0) {
                            onSingleClick { onMoreButtonTap() }
                        }.lparams(wrapContent, wrapContent) {
                            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        }

                    }.lparams(matchParent, wrapContent) {
                        topMargin = context.dip(8)
                    }

                    captionTextView = textView {
                        visibility = View.GONE
                        setupConfig(config.messageLabel)
                        // Without LinkMovementMethod the clickable spans added in setCaption would
                        // not receive taps.
                        movementMethod = LinkMovementMethod.getInstance()
                    }.lparams(matchParent, wrapContent) {
                        topMargin = context.dip(8)
                    }

                    lockedTextImageConstraintLayout = constraintLayout {
                        visibility = View.GONE

                        lockedTextImageView = imageView {
                        }.lparams(matchParent, 0) {
                            // A zero height plus a ratio lets ConstraintLayout derive the height
                            // from the width; the square ratio holds until setCaption sets the
                            // image's own ratio.
                            dimensionRatio = "H,1:1"
                        }
                        onSingleClick {
                            onLockedTextImageTap()
                        }
                    }.lparams(matchParent, wrapContent) {
                        topMargin = context.dip(8)
                    }

                    viewCommentsButton = textView {
                        setupConfig(config.commentsButton.titleLabel)
                        onSingleClick { onViewCommentButtonTap() }
                        text = "View comments"
                    }.lparams(wrapContent, wrapContent) {
                        topMargin = context.dip(8)
                    }

                    postControlsView = ankoView({ PostControlsView(it) }, theme = 0) {
                        // The `this@UpdatesPostView` qualifier is needed because PostControlsView
                        // has its own onLikeTap, which an unqualified call inside this block would
                        // reach instead.
                        onLikeTap = { this@UpdatesPostView.onLikeTap() }
                        // The comments icon in the controls and the comments button both route to
                        // the same callback.
                        onCommentsTap = { onViewCommentButtonTap() }
                    }.lparams(matchParent, wrapContent)

                }.lparams(matchParent, wrapContent)

            }.lparams(matchParent, wrapContent) {
                leftMargin = context.dip(24)
                rightMargin = context.dip(24)
            }
        }

        // The pager and the featured label share a parent, so the featured label's higher
        // elevation keeps it in front of the pager.
        ViewCompat.setElevation(viewPager, 1f)
        ViewCompat.setElevation(featuredLabel, 2f)

        // Keep the page indicator in sync with the currently shown page
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            // The indicator is updated on every scroll-state change by reading currentItem, rather
            // than in onPageSelected.
            override fun onPageScrollStateChanged(state: Int) {
                pageIndicator.selection = viewPager.currentItem
            }
        })
    }

    fun setFeatured(isFeatured: Boolean) {
        featuredLabel.visibility = if (isFeatured) View.VISIBLE else View.GONE
    }

    fun setExclusiveLabelVisible(isVisible: Boolean) {
        exclusiveLabel.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The caption text and the locked-text image are mutually exclusive: a null image shows the
     * linked caption and hides the image container, and otherwise the reverse happens.
     */
    fun setCaption(caption: String, links: List<PostUIModel.PostCommentURL>, locketTextImage: Image?) {
        if (locketTextImage == null) {
            val spannable = SpannableString(caption)
            // Each link range is built as start..start+length, e.g. start 4 and length 5 give
            // 4..9, and is passed to addLink with the message label color.
            links.forEach { link ->
                val range = IntRange(link.start, link.start + link.length)
                spannable.addLink(range, config.messageLabel.color.hexToColor()) {
                    // A tapped span reports only its URL string to the owner.
                    onLinkTap(link.url)
                }
            }
            captionTextView.text = spannable
            captionTextView.visibility = View.VISIBLE
            lockedTextImageConstraintLayout.visibility = View.GONE
        } else {
            captionTextView.visibility = View.GONE
            lockedTextImageConstraintLayout.visibility = View.VISIBLE

            (lockedTextImageView.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                params.dimensionRatio = "H,${locketTextImage.imageWidth ?: 1}:${locketTextImage.imageHeight ?: 1}"
                // Reassigning layoutParams makes the new ratio take effect. A missing width or
                // height falls back to 1, so a 1200-wide image with no height gives "H,1200:1".
                lockedTextImageView.layoutParams = params
            }
            // Glide loads into the same ImageView each call, so a reused view replaces the earlier
            // request.
            Glide.with(context).load(locketTextImage.imageUrl).into(lockedTextImageView)
        }
    }

    fun setDate(date: String) {
        postControlsView.setDate(date)
    }

    fun setMedia(media: List<PostUIModel.Media>) {
        mediaPagerAdapter.media = media

        // For an empty list the pager is only hidden, and it keeps whatever height it had before.
        if(media.isNotEmpty()) {
            val firstMedia = media.first()
            val displayMetrics = context.getResources().getDisplayMetrics()
            // The height is computed for the screen width minus 32dp while the pager is laid out
            // at full screen width. For example, at 1080px and density 3, width is 984; a 1600x900
            // image gives a ratio of 1.777… and a height of 553.
            val width = displayMetrics.widthPixels - context.dip(32)
            // If imageHeight is 0 the ratio is infinite, and the height becomes 0.
            val ratio = firstMedia.imageWidth.toFloat() / firstMedia.imageHeight.toFloat()
            val height = (width / ratio).toInt()
            // A fresh RelativeLayout.LayoutParams replaces the pager's params outright; the pager
            // had no rules or margins to keep.
            viewPager.setLayoutParams(RelativeLayout.LayoutParams(displayMetrics.widthPixels, height))
        }

        viewPager.visibility = if (media.isEmpty()) View.GONE else View.VISIBLE
        pageIndicator.count = media.size
        // The selection is taken from currentItem because the pager can keep its position across
        // calls.
        pageIndicator.selection = viewPager.currentItem
        // The indicator row is only shown when there are at least two items; a single image or no
        // media hides it.
        pageIndicatorContainer.visibility = if (media.count() > 1) View.VISIBLE else View.GONE
    }

    fun setAuthorLabelAndMoreButtonVisible(isVisible: Boolean) {
        authorLabelContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setAvatarVisible(isVisible: Boolean) {
        avatarImageViewContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setAuthor(author: String, authorAvatarUrl: String?, badgeUri: Uri?) {
        authorLabel.setAuthor(author)
        authorLabel.setImageUri(badgeUri)

        // A null URL clears the image, so the avatar from an earlier setAuthor call, shown or
        // still loading, does not remain.
        authorAvatarUrl?.let { Glide.with(context).load(authorAvatarUrl).into(avatarImageView) } ?: run {
            Glide.with(context).clear(avatarImageView)
            avatarImageView.setImageDrawable(null)
        }
    }

    fun setViewCommentsButtonVisible(isVisible: Boolean) {
        viewCommentsButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Hides or shows the comments button and the comments badge inside the controls together.
        postControlsView.setCommentsBadgeVisible(isVisible)
    }

    fun setLikes(likesCount: String, isLiked: Boolean) {
        postControlsView.setLikes(likesCount, isLiked)
    }

    fun setCommentsCount(count: String) {
        postControlsView.setCommentsCount(count)
        // Compares text, so only the exact string "0" switches the button to inviting the first
        // comment.
        viewCommentsButton.text = if (count == "0") "Post first comment" else "View comments"
    }

    companion object {
        @JvmField
        val featuredLabelId = R.id.updates_post_view_featured_label
        @JvmField
        val exclusiveLabelId = R.id.updates_post_view_exclusive_label
    }
}
