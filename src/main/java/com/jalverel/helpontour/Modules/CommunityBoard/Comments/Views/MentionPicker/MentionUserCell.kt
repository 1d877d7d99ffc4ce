/*
 * Provides the DSL builder the picker uses to add its custom list, and the row view that shows one
 * name, with colors, text style and margins taken from the item config.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewManager
import android.widget.TextView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView

/**
 * Wraps ankoView with theme 0 so MentionPicker can declare the list inside its layout block like a
 * built-in view.
 */
inline fun ViewManager.mentionUserPickerRecyclerView(config: MentionPickerRecyclerView.() -> Unit) =
  ankoView(::MentionPickerRecyclerView, 0, config)

@SuppressLint("ViewConstructor")
class MentionUserCell(
  context: Context,
  config: CommentsScreen.UsernamePicker.Item
) : _RelativeLayout(context) {

  lateinit var textView: TextView
    private set

  init {
    // The background switches between the config's normal and highlighted colors according to view
    // state.
    backgroundDrawable = DrawableBuilder.stateListDrawable(
      normal = { ColorDrawable(config.backgroundColor.hexToColor()) },
      highlighted = { ColorDrawable(config.highlightedBackgroundColor.hexToColor()) }
    )

    gravity = Gravity.CENTER_VERTICAL

    // The setter is private, so the adapter can change the text but cannot swap the view. Long
    // names are cut to one line with an ending ellipsis.
    textView = textView {
      setupConfig(config.title)
      maxLines = 1
      ellipsize = TextUtils.TruncateAt.END
    }.lparams {
      leftMargin = dip(16)
      rightMargin = dip(16)
    }
  }
}
