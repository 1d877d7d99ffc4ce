/*
 * Builds the row shown at the end of the list while names load: the same background as a name row,
 * with a spinner centered in it.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.progressBar

@SuppressLint("ViewConstructor")
class MentionUserLoadingCell(
  context: Context,
  config: CommentsScreen.UsernamePicker.Item
) : _RelativeLayout(context) {

  init {
    // Uses the same state colors as MentionUserCell, so the loading row blends with the name rows.
    backgroundDrawable = DrawableBuilder.stateListDrawable(
      normal = { ColorDrawable(config.backgroundColor.hexToColor()) },
      highlighted = { ColorDrawable(config.highlightedBackgroundColor.hexToColor()) }
    )

    progressBar {
      // Tinted with the title text color so the spinner matches the names around it.
      setIndeterminateIndicatorTint(config.title.color.hexToColor())
    }.lparams {
      addRule(RelativeLayout.CENTER_IN_PARENT)
    }
  }
}
