/*
 * Feeds a RecyclerView with one row per comment, optionally followed by a loading row, or with a
 * single placeholder row when there are no comments. getItemCount and getItemViewType read the
 * same flags and items list: displayNoItems overrides everything, and otherwise the row at index
 * items.size is the loading row. onCreateViewHolder builds the cell for that type, and
 * onBindViewHolder fills comment cells and wires their taps to the adapter's callbacks.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.Components.LoadingCell
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentItemCell
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentsSimpleTextCell
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen

class CommentsAdapter(private val cellBuilder: ChatMessageCellBuilder, private val config: CommentsScreen)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    companion object
    {
        private const val COMMENT_CELL_TYPE = 0
        // Type ids are consecutive: comment 0, loading 1, no-items 2.
        private const val LOADING_CELL_TYPE = COMMENT_CELL_TYPE + 1
        private const val NO_ITEMS_CELL_TYPE = LOADING_CELL_TYPE + 1
    }

    /**
     * Each callback is optional; a null one makes the matching tap do nothing.
     */
    var onLinkPressed: ((MessageUIModel.MessageURL) -> (Unit))? = null
    var onUsernamePressed: ((String, String?) -> (Unit))? = null
    var onMoreButtonTap: ((Int) -> Unit)? = null
    var onReplyPressed: ((Int) -> Unit)? = null

    /**
     * Setting these properties sends no change notification, so the list is refreshed separately
     * after changing them.
     */
    var items: List<MessageUIModel> = listOf()
    var displayLoadingCell: Boolean = true
    var displayNoItems: Boolean = false

    class CommentViewHolder(val cell: CommentItemCell): RecyclerView.ViewHolder(cell)
    class LoadingViewHolder(val cell: LoadingCell): RecyclerView.ViewHolder(cell)

    class NoItemsViewHolder(val cell: CommentsSimpleTextCell): RecyclerView.ViewHolder(cell)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        return when(viewType)
        {
            COMMENT_CELL_TYPE -> CommentViewHolder(cellBuilder.createCell(parent.context))
            LOADING_CELL_TYPE -> LoadingViewHolder(LoadingCell(parent.context, config.messageItem.bodyLabel.color.hexToColor()))
            NO_ITEMS_CELL_TYPE -> NoItemsViewHolder(CommentsSimpleTextCell(parent.context))
            else -> CommentViewHolder(cellBuilder.createCell(parent.context))
        }
    }

    /**
     * Example: 3 items with displayLoadingCell true gives 4 rows; with displayNoItems true the
     * count is 1 whatever items holds.
     */
    override fun getItemCount() = if (!displayNoItems) {
        items.size + if (displayLoadingCell) { 1 } else { 0 }
    } else { 1 }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        when(holder)
        {
            is CommentViewHolder ->
            {
                // Comment rows sit at positions below items.size, so the position indexes items
                // directly.
                val model = items[position]

                holder.cell.let { cell ->
                    cell.setupWithItem(model)
                    cell.onLinkTap = { link -> onLinkPressed?.invoke(link) }
                    cell.onAutorTap = { onUsernamePressed?.invoke(model.author, model.authorLink) }
                    // Reply reports the row position captured at bind time, while the more button
                    // reports the comment id.
                    cell.onReplyButtonTap = { onReplyPressed?.invoke(position) }
                    cell.onMoreButtonTap = { onMoreButtonTap?.invoke(model.id) }
                }
            }

            is NoItemsViewHolder ->
            {
                holder.cell.setText("No comments yet", config.infoLabel)
            }
        }
    }

    /**
     * With 3 items and no placeholder, position 3 is the loading row and positions 0 to 2 are
     * comments.
     */
    override fun getItemViewType(position: Int): Int = when
    {
        displayNoItems -> NO_ITEMS_CELL_TYPE
        position == items.size -> LOADING_CELL_TYPE
        else -> COMMENT_CELL_TYPE
    }

    fun isLoadingCell(position: Int): Boolean
    {
        return getItemViewType(position) == LOADING_CELL_TYPE
    }
}
