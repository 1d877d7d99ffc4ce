package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker

import android.content.Context
import android.view.MotionEvent
import org.jetbrains.anko.recyclerview.v7._RecyclerView

class MentionPickerRecyclerView(context: Context) : _RecyclerView(context) {

  // Touches that start in the empty top padding are passed through to the views below
  override fun onTouchEvent(e: MotionEvent?): Boolean {
    // Adding the scroll offset measures the touch in content coordinates, so the padding's edge
    // moves as the list scrolls.
    if (e != null && e.action == MotionEvent.ACTION_DOWN && (computeVerticalScrollOffset() + e.y) < paddingTop) {
      return false
    }

    return super.onTouchEvent(e)
  }
}
