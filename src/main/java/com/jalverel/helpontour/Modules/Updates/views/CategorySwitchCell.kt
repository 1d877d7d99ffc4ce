/*
 * Builds a horizontally scrolling row of text tabs styled from a SegmentedControl config.
 * setupItems measures each label in both its selected and unselected style, spreads spare screen
 * width across the items when they all fit, and adds one text view per item whose click calls
 * onClick with that item's index. The cell does not restyle itself on a click; the highlight
 * changes only when setupItems runs again. After every layout pass the row scrolls so that the
 * selected item sits in the middle.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.UIConfigComponents.SegmentedControl

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.windowManager
import org.jetbrains.anko._LinearLayout

/**
 * Only the two-argument constructor is public, so config is always assigned before setupItems or
 * calculateWidth read it.
 */
class CategorySwitchCell private constructor(context: Context) : _LinearLayout(context) {
    lateinit var config: SegmentedControl
        private set
    var onClick: (Int) -> Unit = {}
    private lateinit var scrollView: HorizontalScrollView
    private var itemViews = listOf<View>()
    private var selectedItemIndex: Int = 0
    private val totalSideMargin = dip(12)

    init {
        layoutParams = LinearLayout.LayoutParams(matchParent, context.dip(46))
    }

    constructor(context: Context, config: SegmentedControl): this(context) {
        this.config = config
    }

    /**
     * Measures a temporary TextView once per label style and keeps the larger width, so an item
     * never needs to resize when its selection state changes; 12dp of margin is added on each
     * side.
     */
    private fun calculateWidth(text: String) : Int{
        val selectedItemConfig = config.selectedItem.label
        val notSelectedItemConfig = config.notSelectedItem.label

        val tempText = TextView(context)
        tempText.text = text
        tempText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        val widthSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(context.dip(54), View.MeasureSpec.EXACTLY)

        selectedItemConfig.apply(tempText)
        tempText.measure(widthSpec, heightSpec)
        val selectedStateWidth = tempText.measuredWidth

        notSelectedItemConfig.apply(tempText)
        tempText.measure(widthSpec, heightSpec)
        val notSelectedStateWidth = tempText.measuredWidth

        return Math.max(selectedStateWidth, notSelectedStateWidth) + totalSideMargin * 2
    }

    /**
     * Rebuilds the whole row on every call; items must not be empty, because reduce throws on an
     * empty list.
     */
    fun setupItems(items: List<String>, selectedItemIndex: Int) {
        removeAllViews()
        this.selectedItemIndex = selectedItemIndex
        val views = mutableListOf<View>()
        var widths = items.map { calculateWidth(it) }

        val wrapContentWidth = widths.reduce { acc, width -> acc + width }
        val displayMetrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Compares against the full display width, not the width this cell was laid out with.
        val containerWidth = displayMetrics.widthPixels
        // When the labels are wider than the screen, the minimal widths are kept and the row
        // scrolls instead.
        if (wrapContentWidth < containerWidth ) {
            widths = calculateOptimalWidths(widths, containerWidth)
        }

        scrollView = horizontalScrollView {
            backgroundColor = config.bgColor.hexToColor()
            isHorizontalScrollBarEnabled = false
            linearLayout {
                orientation = HORIZONTAL
                items.forEachIndexed { idx, item ->
                    val itemView = itemView(config, item, idx == selectedItemIndex, widths[idx])
                    itemView.onSingleClick {
                        onClick(idx)
                    }
                    views.add(itemView)
                }
            }.lparams(matchParent, matchParent)
        }.lparams(matchParent, matchParent)
        // Assigned only after the row is built, so onLayout does not try to scroll before the item
        // views exist.
        itemViews = views
    }

    private fun _LinearLayout.itemView(config: SegmentedControl, title: String, isSelected: Boolean, width: Int): View {
        val item = if (isSelected) config.selectedItem else config.notSelectedItem
        return textView(title) {
            item.label.apply(this)
            gravity = Gravity.CENTER
            backgroundColor = item.bgColor.hexToColor()
        }.lparams(width, matchParent)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Scroll to the selected item once item positions are known
        if (itemViews.isNotEmpty()) {
            // Runs on every layout pass, so each new layout scrolls the row back to the selected
            // item.
            scrollToViewAtIndex(selectedItemIndex)
        }
    }

    /**
     * Centres the item. With scroll width 1080, item x 900 and width 200: free space is 880 and
     * the target is 900 - 440 = 460. HorizontalScrollView clamps targets below zero or past the
     * end.
     */
    private fun scrollToViewAtIndex(index: Int) {
        val viewRect = itemViews[index]

        val viewRectLeftX = viewRect.x
        val viewRectWidth = viewRect.width
        val freeSpace = scrollView.width - viewRectWidth
        val scrollDestination = viewRectLeftX - freeSpace / 2
        scrollView.scrollTo(scrollDestination.toInt(), 0)
    }

    /**
     * Greedy fill from the widest item down. An item wider than the average of the remaining space
     * keeps its own width; once an item fits, it and every narrower item get that average. For
     * example, [500, 100, 150] in 900 gives 500 (above 300), then an average of 400 / 2 = 200 for
     * the rest, so the result is [500, 200, 200]. Integer division can leave a few pixels unused.
     */
    private fun calculateOptimalWidths(
        minimalWidths: List<Int>,
        totalWidth: Int
    ): MutableList<Int> {

        class WidthWithIndex(val index: Int, val width: Int)

        val indexedWidths = minimalWidths.mapIndexed { i, value ->
            WidthWithIndex(i, value)
        }

        //Sort by width in descending order
        val sortedWidths = indexedWidths.sortedByDescending { it.width }

        val ignoredItems = mutableListOf<WidthWithIndex>()
        var containerWidth = totalWidth

        for(i in sortedWidths.indices){
            val averageWidth = containerWidth / (sortedWidths.size - i)
            if(sortedWidths[i].width > averageWidth){
                //if width[i] > averageWidth - keep the item's own width
                ignoredItems.add(sortedWidths[i])
                containerWidth -= sortedWidths[i].width
            }else{
                // else: replace the widths of the rest of the list by average width, return
                val replacedTail = sortedWidths.takeLast(sortedWidths.size - i)
                    .map {
                        WidthWithIndex(it.index, averageWidth)
                    }
                val resultList = ignoredItems + replacedTail
                // Restores the callers' item order, because the widths were processed in sorted
                // order.
                return resultList.sortedBy { it.index }.map { it.width }.toMutableList()
            }
        }
        return ignoredItems.sortedBy { it.index }.map { it.width }.toMutableList()
    }
}
