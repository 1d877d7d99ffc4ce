/*
 * Supplies comment cells for the community board: each createCell call builds a new
 * CommentItemCell bound to the given context.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.cell_builder

import android.content.Context
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.ChatMessageCellBuilder
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentItemCell

class CommunityBoardCellBuilder : ChatMessageCellBuilder {
    override fun createCell(context: Context): CommentItemCell = CommentItemCell(context)
}
