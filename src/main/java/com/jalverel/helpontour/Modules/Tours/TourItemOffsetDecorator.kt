package com.jalverel.helpontour.Modules.Tours

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

/**
 * Insets the event rows from the screen edges; the category switch row keeps the full width.
 */
class TourItemOffsetDecorator : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view is TourCell) {
            outRect.left = view.dip(16)
            outRect.right = view.dip(16)
        }
    }
}
