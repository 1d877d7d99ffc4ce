/*
 * Builds the updates feed screen around a given UpdatesAdapter. A vertical column holds the hidden
 * livestream badge above a RecyclerView, and a centred empty label and progress bar are layered
 * over the column. The owner drives the screen through setters that toggle visibility, scroll, and
 * register callbacks. Index shifts use adapter.headerCount read at call time, so they follow
 * changes to categories. The visibility manager is built on a weak reference to the list and
 * reports to the block given to setOnCellDisplayed.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.RecyclerViewCellVisibilityManager
import com.jalverel.helpontour.Misc.onSingleClick

import java.lang.ref.WeakReference

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The feed screen: the livestream badge above the posts list, the "no posts" label and the
 * progress bar over it. Cell indices given and taken are post indices, the header rows left out.
 */
class FeedView(context: Context, private val adapter: UpdatesAdapter) : _RelativeLayout(context) {

    /**
     * A horizontal row with a fixed LIVE marker and a title text; titleTV is public so the owner
     * can set the stream title.
     */
    class WatchLivestreamView(context: Context) : _LinearLayout(context) {
        val titleTV: TextView

        init {
            gravity = Gravity.CENTER_VERTICAL
            backgroundColor = ArtistConfig.shared.primaryTextColor.hexToColor()
            setPadding(dip(24), dip(12), dip(24), dip(12))
            textView("● LIVE") {
                // A fixed colour constant for the marker, not taken from ArtistConfig.
                textColor = 0xFFFF3B30.toInt()
            }.lparams {
                rightMargin = dip(12)
            }
            titleTV = textView {
                textColor = ArtistConfig.shared.primaryBgColor.hexToColor()
            }
        }
    }

    /**
     * Public so the owner can set its title; setLivestreamBadgeVisible controls whether it shows.
     */
    val watchLivestreamView: WatchLivestreamView
    private val recyclerView: RecyclerView
    private val noPostsLabel: TextView
    private val progressBar: ProgressBar
    private val cellVisibilityManager: RecyclerViewCellVisibilityManager
    private var onWatchLivestream: () -> Unit = {}

    init {
        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()

        // recyclerView is a val and cannot be assigned inside the layout lambda, so the list is
        // held in this local and copied out after the column is built.
        lateinit var list: RecyclerView
        watchLivestreamView = WatchLivestreamView(context)
        verticalLayout {
            // Starts GONE, so the list takes the full height until
            // setLivestreamBadgeVisible(true); the tap looks up onWatchLivestream when it happens.
            addView(watchLivestreamView.apply {
                visibility = View.GONE
                onSingleClick { onWatchLivestream() }
            })
            // Zero height with weight 1 gives the list whatever height the badge leaves.
            list = recyclerView {
                // Set before the visibility manager is made, which reads it.
                layoutManager = LinearLayoutManager(context)
                adapter = this@FeedView.adapter
            }.lparams(matchParent, 0) {
                weight = 1f
            }
        }.lparams(matchParent, matchParent)
        recyclerView = list
        cellVisibilityManager = RecyclerViewCellVisibilityManager(WeakReference(recyclerView))

        // Added to the relative layout after the column, so this label and the progress bar below
        // draw over the list, centred; both start hidden.
        noPostsLabel = textView("No posts yet") {
            setupConfig(ArtistConfig.shared.feedParams.messageLabel)
            visibility = View.GONE
        }.lparams {
            addRule(CENTER_IN_PARENT)
        }

        progressBar = progressBar {
            setIndeterminateIndicatorTint(ArtistConfig.shared.primaryTextColor.hexToColor())
            visibility = View.GONE
        }.lparams(wrapContent, wrapContent) {
            addRule(CENTER_IN_PARENT)
        }
    }

    fun setOnCellDisplayed(block: (Int) -> Unit) {
        // Adapter positions become post indices: with headerCount 2, position 2 reports 0, and the
        // header rows report negative numbers.
        cellVisibilityManager.onCellDisplayed = { block(it - adapter.headerCount) }
    }

    fun setOnWatchLivestream(block: () -> Unit) {
        onWatchLivestream = block
    }

    fun setNoPostsLabelVisible(isVisible: Boolean) {
        noPostsLabel.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setProgressBarVisible(isVisible: Boolean) {
        progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setLivestreamBadgeVisible(isVisible: Boolean) {
        watchLivestreamView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Turns a post index into an adapter position, e.g. index 0 with two header rows goes to
     * position 2, and puts that row at the top edge.
     */
    fun scrollToPosition(index: Int) {
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index + adapter.headerCount, 0)
    }

    /**
     * Scrolls the loading cell back out of sight, so that scrolling down to it again retries the
     * next page.
     */
    fun scrollToHideLoadingCellIfVisisble() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Returns -1 when nothing is visible, and isLoadingCell rejects that by its range check.
        val position = layoutManager.findLastVisibleItemPosition()
        if (!adapter.isLoadingCell(position)) return
        // Null when the row has no laid-out view, in which case nothing is scrolled.
        val cell = layoutManager.findViewByPosition(position) ?: return
        // Scrolls up by the distance from the cell's top to the list's bottom: a list height of
        // 1000px and a cell top of 900px give scrollBy(0, -100), which leaves the cell's top
        // exactly at the bottom edge.
        recyclerView.scrollBy(0, cell.top - recyclerView.height)
    }
}
