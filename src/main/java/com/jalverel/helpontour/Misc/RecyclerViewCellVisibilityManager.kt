/*
 * Reports which adapter positions of a RecyclerView become visible or hidden, calling
 * onCellDisplayed or onCellHidden once per position. On construction it reads the visible range
 * from the LinearLayoutManager and reports all of it as displayed. After that, every layout change
 * or scroll calls recalculate, which compares the new range with the stored one and reports only
 * the difference.
 */
package com.jalverel.helpontour.Misc

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class RecyclerViewCellVisibilityManager(
    private val recyclerViewRef: WeakReference<RecyclerView>,
    var onCellDisplayed: ((Int) -> Unit)? = null,
    var onCellHidden: ((Int) -> Unit)? = null) {

    private val recyclerView get() = recyclerViewRef.get()

    /**
     * Last reported range. recalculate does nothing while this is null, so if no
     * LinearLayoutManager was attached at construction, no later change is ever reported.
     */
    private var range: IntRange? = null
    private val currentRange: IntRange? get() {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return null
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        return (firstVisibleItem..lastVisibleItem)
    }

    init {
        recyclerView?.addOnLayoutChangeListener(View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            recalculate()
        })

        range = currentRange
        range?.forEach { position ->
            if (position < 0) return@forEach
            onCellDisplayed?.invoke(position)
        }

        recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                recalculate()
            }
        })
    }

    private fun recalculate() {
        val currentRange = currentRange ?: return
        val oldRange = range ?: return
        if (currentRange == oldRange) return


        // Set difference by position, for example old 2..6 and new 4..8 hide 2 and 3 and display 7
        // and 8.
        val removed = oldRange - currentRange
        removed.forEach { position ->
            if (position < 0) return@forEach
            onCellHidden?.invoke(position)
        }

        val added = currentRange - oldRange
        added.forEach { position ->
            if (position < 0) return@forEach
            onCellDisplayed?.invoke(position)
        }

        range = currentRange
    }
}
