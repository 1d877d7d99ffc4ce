/*
 * Feeds the livestream chat list: one message row per MessageUIModel and, while displayLoadingCell
 * is on, one loading row after them. Neither setter notifies the RecyclerView, so callers follow
 * setItems or setDisplayLoadingCell with a notify call for the change to show. The adapter and
 * LivestreamCommentCell both take their styling from ArtistConfig.shared.livestream.comments when
 * they are created.
 */
package com.jalverel.helpontour.Modules.livestream

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.LoadingCell
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import com.jalverel.helpontour.UIConfigComponents.apply
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * The chat rows, newest first, and a trailing loading row while older messages can be loaded.
 */
class LivestreamCommentsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read once per adapter instance, when the adapter is created.
     */
    private val config = ArtistConfig.shared.livestream.comments

    private var items: List<MessageUIModel> = listOf()
    private var displayLoadingCell = false

    class CommentViewHolder(val cell: LivestreamCommentCell) : RecyclerView.ViewHolder(cell)
    class LoadingViewHolder(cell: LoadingCell) : RecyclerView.ViewHolder(cell)

    fun setItems(items: List<MessageUIModel>) {
        this.items = items
    }

    fun setDisplayLoadingCell(display: Boolean) {
        displayLoadingCell = display
    }

    /**
     * With 20 messages and the loading row on, itemCount is 21 and only position 20 is the loading
     * row.
     */
    fun isLoadingCell(position: Int) = displayLoadingCell && position == items.size

    override fun getItemCount() = items.size + if (displayLoadingCell) 1 else 0

    /**
     * Type 1 is the loading row and type 0 a message; onCreateViewHolder checks the same numbers.
     */
    override fun getItemViewType(position: Int) = if (isLoadingCell(position)) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) LoadingViewHolder(LoadingCell(parent.context, config.messageItem.bodyLabel.color.hexToColor()))
        else CommentViewHolder(LivestreamCommentCell(parent.context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are left as they were created.
        if (holder is CommentViewHolder) holder.cell.setupWithItem(items[position])
    }
}

/**
 * One chat message: the author's name above the text.
 */
class LivestreamCommentCell(context: Context) : _LinearLayout(context) {
    private val config = ArtistConfig.shared.livestream.comments.messageItem
    private val usernameTV: TextView
    private val bodyTV: TextView

    init {
        orientation = VERTICAL
        layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        setPadding(dip(16), dip(8), dip(16), dip(8))
        usernameTV = textView { config.usernameLabel.apply(this) }.lparams(matchParent, wrapContent)
        bodyTV = textView { config.bodyLabel.apply(this) }.lparams(matchParent, wrapContent)
    }

    /**
     * Only replaces the two texts, so a recycled cell keeps its styling from init.
     */
    fun setupWithItem(item: MessageUIModel) {
        usernameTV.text = item.author
        bodyTV.text = item.body
    }
}
