/*
 * Builds a toolbar from the help_on_tour_toolbar layout, tints it with the shared artist config's
 * primary background colour, and removes its content insets.
 */
package com.jalverel.helpontour.Misc

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.R
import com.jalverel.helpontour.primaryBackgroundColor

class HelpOnTourToolbar(context: Context) : Toolbar(context)
{
    init
    {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.help_on_tour_toolbar, this, true)

        val config = ArtistConfig.shared
        val primaryBackgroundColor = config.primaryBackgroundColor
        setBackgroundColor(primaryBackgroundColor)

        // Setting the relative, absolute and navigation-icon insets to zero lets the inflated
        // layout start at the toolbar's very edge.
        setContentInsetsRelative(0, 0)
        setContentInsetsAbsolute(0, 0)
        contentInsetStartWithNavigation = 0
    }
}
