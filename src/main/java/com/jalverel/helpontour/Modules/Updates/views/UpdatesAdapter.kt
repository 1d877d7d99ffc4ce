/*
 * Feeds the updates RecyclerView: header rows first, then the posts, then an optional loading row.
 * Every position is worked out at call time from headerCount and the post array. Each setter
 * replaces its state and calls notifyDataSetChanged, so the whole list rebinds. Post rows are
 * UpdatesPostView instances filled from PostUIModel on bind, and their callbacks are wrapped so
 * handlers receive the post's id rather than its position. The category switch reports its chosen
 * index through onChangeSortOrder, and the create-post row calls onCreateNewPostTap.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.LoadingCell
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Models.UIModels.PostUIModel

import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Rows: the category switch (two or more categories), the create-post row, one row per post, the
 * loading row. Post callbacks report the post id.
 */
class UpdatesAdapter(
    private val isCreatePostVisible: Boolean,
    private val isCommentsButtonVisible: Boolean,
    private val isAuthorVisible: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View types: onCreateViewHolder builds one view class per type, and onBindViewHolder
         * tells them apart by the view's class, not by these numbers.
         */
        private const val CATEGORIES_CELL_TYPE = 0
        private const val CREATE_POST_CELL_TYPE = 1
        private const val POST_CELL_TYPE = 2
        private const val LOADING_CELL_TYPE = 3
    }

    private var items = emptyArray<PostUIModel>()
    /**
     * The same array that was last passed to setPosts.
     */
    val posts: Array<PostUIModel> get() = items
    private var categories = emptyList<String>()
    private var selectedCategoryIndex: Int? = null
    private var displayLoadingCell = false

    private var onTap: (Int, Int) -> Unit = { _, _ -> }
    private var onLinkTap: (String) -> Unit = {}
    private var onLikeTap: (Int) -> Unit = {}
    private var onViewCommentButtonTap: (Int) -> Unit = {}
    private var onOpenProfile: (Int) -> Unit = {}
    private var onMoreButtonTap: (Int) -> Unit = {}
    private var onCreateNewPostTap: () -> Unit = {}
    private var onChangeSortOrder: (Int) -> Unit = {}
    private var onLockedTextImageTap: () -> Unit = {}

    class Holder(view: android.view.View) : RecyclerView.ViewHolder(view)

    /**
     * Rows above the first post; FeedView shifts positions by this to report post indices.
     */
    val headerCount: Int
        get() = (if (categories.size > 1) 1 else 0) + (if (isCreatePostVisible) 1 else 0)

    fun setPosts(posts: Array<PostUIModel>) {
        items = posts
        notifyDataSetChanged()
    }

    fun setDisplayLoadingCell(display: Boolean) {
        displayLoadingCell = display
        notifyDataSetChanged()
    }

    fun setCategories(categories: List<String>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    fun setSelectedCategoryIndex(index: Int?) {
        selectedCategoryIndex = index
        notifyDataSetChanged()
    }

    fun setOnTap(block: (postId: Int, mediaIndex: Int) -> Unit) { onTap = block }
    fun setOnLinkTap(block: (String) -> Unit) { onLinkTap = block }
    fun setOnLikeTap(block: (Int) -> Unit) { onLikeTap = block }
    fun setOnViewCommentButtonTap(block: (Int) -> Unit) { onViewCommentButtonTap = block }
    fun setOnOpenProfile(block: (Int) -> Unit) { onOpenProfile = block }
    fun setOnMoreButtonTap(block: (Int) -> Unit) { onMoreButtonTap = block }
    fun setOnCreateNewPostTap(block: () -> Unit) { onCreateNewPostTap = block }
    fun setOnChangeSortOrder(block: (Int) -> Unit) { onChangeSortOrder = block }
    fun setOnLockedTextImageTap(block: () -> Unit) { onLockedTextImageTap = block }

    /**
     * For example, two header rows, five posts and the loading row give 8 rows.
     */
    override fun getItemCount() = headerCount + items.size + if (displayLoadingCell) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Worked case: three categories with create post visible give headerCount 2, so position 0
        // is the switch, 1 the create-post row, 2 to 6 five posts and 7 the loading row. The
        // loading test comes first, so with no headers and no posts position 0 is the loading row.
        // With fewer than two categories, the first header is the create-post row.
        val postIndex = position - headerCount
        return when {
            postIndex >= items.size -> LOADING_CELL_TYPE
            postIndex >= 0 -> POST_CELL_TYPE
            position == 0 && categories.size > 1 -> CATEGORIES_CELL_TYPE
            else -> CREATE_POST_CELL_TYPE
        }
    }

    /**
     * The range check rejects values such as -1 from findLastVisibleItemPosition before the type
     * is looked up.
     */
    fun isLoadingCell(position: Int) = position in 0 until itemCount && getItemViewType(position) == LOADING_CELL_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val config = ArtistConfig.shared.feedParams
        return Holder(when (viewType) {
            // Styled from the tour's segmented-control settings.
            CATEGORIES_CELL_TYPE -> CategorySwitchCell(context, ArtistConfig.shared.tour.segmentedControl)
            CREATE_POST_CELL_TYPE -> TextView(context).apply {
                setupConfig(config.messageLabel)
                text = "Create a new post"
                setPadding(dip(24), dip(16), dip(24), dip(16))
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                onSingleClick { onCreateNewPostTap() }
            }
            POST_CELL_TYPE -> UpdatesPostView(context)
            else -> LoadingCell(context, config.messageLabel.color.hexToColor())
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // The categories are bound on every bind, so notifyDataSetChanged from setCategories or
        // setSelectedCategoryIndex refreshes the switch.
        if (view is CategorySwitchCell) {
            // With no selection yet, the first category is shown as selected.
            view.setupItems(categories, selectedCategoryIndex ?: 0)
            view.onClick = { onChangeSortOrder(it) }
        }
        // Create-post and loading rows need no binding.
        if (view !is UpdatesPostView) return
        // position minus headerCount is the post index, the same sum getItemViewType uses.
        val post = items[position - headerCount]
        view.setFeatured(post.isFeatured)
        view.setExclusiveLabelVisible(post.isExclusive)
        view.setMedia(post.media)
        view.setCaption(post.info, post.urlsInComment, post.lockedTextImage)
        view.setDate(post.date)
        view.setAuthor(post.authorName, post.authorAvatarUrl, post.authorBadgeUrl)
        view.setAuthorLabelAndMoreButtonVisible(isAuthorVisible)
        view.setAvatarVisible(isAuthorVisible)
        view.setViewCommentsButtonVisible(isCommentsButtonVisible)
        // Missing counts are shown as 0.
        view.setLikes(post.likesCount ?: "0", post.isLiked)
        view.setCommentsCount(post.commentsCount ?: "0")
        // The handlers capture the bound post's id, so a recycled view reports the post it shows
        // now; onTap also passes on the view's own Int argument.
        view.onTap = { onTap(post.id, it) }
        // The link and locked-image handlers are handed over as they are, with no post id
        // attached.
        view.onLinkTap = onLinkTap
        view.onLikeTap = { onLikeTap(post.id) }
        view.onAuthorTap = { onOpenProfile(post.id) }
        view.onViewCommentButtonTap = { onViewCommentButtonTap(post.id) }
        view.onMoreButtonTap = { onMoreButtonTap(post.id) }
        view.onLockedTextImageTap = onLockedTextImageTap
    }
}
