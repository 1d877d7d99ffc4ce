/*
 * Builds the tour screen as a relative layout with three children: a full-size list, a full-size
 * empty-state view that starts hidden, and a centred spinner that starts visible. The three are
 * exposed as read-only properties so the owner can fill the list and switch visibility between
 * loading, empty and filled states. Children are added in that order, so the spinner draws over
 * the empty view, which draws over the list.
 */
package com.jalverel.helpontour.Modules.Tours

import android.content.Context
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.EmptyScreenView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.UIConfigComponents.LabelParams
import com.jalverel.helpontour.mainBoldFont
import com.jalverel.helpontour.mainRegularFont

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView

class TourView(context: Context) : _RelativeLayout(context) {

    val recyclerView: RecyclerView
    val emptyScreenView: EmptyScreenView
    val progressBar: ProgressBar

    init {

        // Parsed once and shared by the list and the empty view so both show the same background.
        val primaryBg = ArtistConfig.shared.primaryBgColor.hexToColor()

        recyclerView = recyclerView {
            // With clipToPadding off, the 32dp top and 37dp bottom padding only insets the first
            // and last rows; rows still scroll through the padded area instead of being cut off at
            // its edge.
            clipToPadding = false
            layoutManager = LinearLayoutManager(context)
            backgroundColor = primaryBg

            addItemDecoration(TourItemOffsetDecorator())

            topPadding = dip(32)
            bottomPadding = dip(37)
        }
        recyclerView.layoutParams = LayoutParams(matchParent, matchParent)

        emptyScreenView = EmptyScreenView(
                context,
                LabelParams(ArtistConfig.shared.mainBoldFont(), 16f, ArtistConfig.shared.primaryTextColor),
                LabelParams(ArtistConfig.shared.mainRegularFont(), 16f, ArtistConfig.shared.primaryTextColor),
                primaryBg
            ).apply {
                fillTitle("No tour dates planned")
                fillText("Check back again later for updates.")

                // Hidden at start because it sits above the list and would cover it.
                visibility = View.GONE
            }
        addView(emptyScreenView)

        emptyScreenView.layoutParams = LayoutParams(matchParent, matchParent)

        progressBar = progressBar {
            setIndeterminateIndicatorTint(ArtistConfig.shared.primaryTextColor.hexToColor())
            visibility = View.VISIBLE
        }
        // With wrapContent and CENTER_IN_PARENT the spinner keeps its natural size in the middle
        // of the layout.
        progressBar.layoutParams = LayoutParams(wrapContent, wrapContent).apply {
            addRule(CENTER_IN_PARENT)
        }
    }

}
