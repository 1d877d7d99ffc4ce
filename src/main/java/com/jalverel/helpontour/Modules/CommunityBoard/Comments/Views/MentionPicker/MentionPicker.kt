/*
 * Shows a list of user names docked to the bottom of its parent, with a visible height that
 * follows the row count up to 140dp. A bottom-pinned anchor sets where the list starts, and the
 * list's screen-height top padding pushes its rows into the extra anchor height. Names and loading
 * state go through the adapter, and taps come back as names.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalverel.helpontour.Extensions.screenHeight
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.topPadding
import kotlin.math.min

class MentionPicker(context: Context, private val config: CommentsScreen.UsernamePicker) : _ConstraintLayout(context) {

  private val screenHeight = context.screenHeight
  private val anchorLayout: RelativeLayout
  private val recyclerView: MentionPickerRecyclerView
  private lateinit var  adapter : MentionUsersAdapter

  var onNameSelected: ((String) -> Unit)? = null

  init {
    anchorLayout = relativeLayout {
      id = View.generateViewId()
    }.lparams(width = matchParent, height = screenHeight) {
      leftToLeft = PARENT_ID
      rightToRight = PARENT_ID
      bottomToBottom = PARENT_ID
    }

    recyclerView = mentionUserPickerRecyclerView {
      clipToPadding = false
      clipChildren = false
      layoutManager = LinearLayoutManager(context)
      this@MentionPicker.adapter = MentionUsersAdapter(this, config)
      this.adapter = this@MentionPicker.adapter
      // This padding equals the anchor's base height, so rows only fill the extra height that
      // updateAnchorHeight adds. clipToPadding false lets rows scroll into the padding.
      topPadding = screenHeight
    }.lparams(width = matchParent, height = 0) {
      topToTop = anchorLayout.id
      leftToLeft = PARENT_ID
      rightToRight = PARENT_ID
      bottomToBottom = PARENT_ID
    }

    adapter.onItemSelection = { index ->
      onNameSelected?.invoke(adapter.names[index])
    }
  }

  fun setMentionNames(names: List<String>) {
    adapter.names = names
    updateAnchorHeight()
  }

  fun setLoadingMode(isLoading: Boolean) {
    adapter.isLoadingMode = isLoading
    updateAnchorHeight()
  }

  private fun updateAnchorHeight() {
    val params = anchorLayout.layoutParams as ConstraintLayout.LayoutParams
    // Example: three names give 120dp, so the anchor is screenHeight plus 120dp. Five names give
    // 200dp, which is capped at 140dp, and the list then scrolls.
    val expectedHeight = screenHeight + dip(min(140f, adapter.contentHeightDP))
    if (params.height != expectedHeight) {
      params.height = expectedHeight
      anchorLayout.layoutParams = params
    }
  }
}
