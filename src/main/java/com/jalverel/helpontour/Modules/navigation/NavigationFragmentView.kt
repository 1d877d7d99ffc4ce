/*
 * Builds a full-screen layout in code: a toolbar strip across the top and, below it, an empty
 * container that fills the rest of the height. Both containers get fixed resource ids. The toolbar
 * and the container are exposed read-only so callers can fill them after construction.
 */
package com.jalverel.helpontour.Modules.navigation

import android.content.Context
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Misc.HelpOnTourToolbar
import com.jalverel.helpontour.R
import com.jalverel.helpontour.primaryBackgroundColor
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.below
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent

class NavigationFragmentView(context: Context) : _RelativeLayout(context) {

    lateinit var toolbar: HelpOnTourToolbar
        private set
    lateinit var navHostContainer: _RelativeLayout
        private set

    init {
        backgroundColor = ArtistConfig.shared.primaryBackgroundColor

        val toolbarContainer = relativeLayout {
            // The id must be set before the host container is added, because its below rule points
            // at this strip by id.
            id = toolbarContainerId
            toolbar = HelpOnTourToolbar(context).also { addView(it) }
        }.lparams {
            width = matchParent
            height = wrapContent
        }

        relativeLayout {
            id = navHostContainerId
            navHostContainer = this
        }.lparams {
            width = matchParent
            height = matchParent
            // Keeps the host container under the toolbar instead of overlapping it from the top
            // edge.
            below(toolbarContainer)
        }

        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
    }

    companion object {
        val toolbarContainerId = R.id.navigation_fragmen_toolbar_container_id
        val navHostContainerId = R.id.navigation_fragmen_nav_host_container_id
    }
}
