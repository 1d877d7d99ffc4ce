package com.jalverel.helpontour.Modules.CommunityBoard.Comments

import android.content.Context
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentItemCell

/**
 * Builds the cell of one comment for CommentsAdapter.
 */
interface ChatMessageCellBuilder {
    fun createCell(context: Context): CommentItemCell
}
