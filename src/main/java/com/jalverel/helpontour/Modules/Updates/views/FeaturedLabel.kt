/*
 * Draws a small text badge whose colours swap the app's primary pair: the text uses primaryBgColor
 * and the background uses primaryTextColor. The text is 10sp, with 6dp side padding and 2dp top
 * and bottom padding. The background drawable comes from DrawableBuilder with a 4dp value
 * converted to pixels.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.DrawableBuilder

import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

/**
 * A small badge drawn in the inverted primary colours.
 */
open class FeaturedLabel(context: Context, title: String = "FEATURED") : AppCompatTextView(context) {
    init {
        text = title
        textSize = 10f
        textColor = ArtistConfig.shared.primaryBgColor.hexToColor()
        background = DrawableBuilder.createColorDrawable(ArtistConfig.shared.primaryTextColor.hexToColor(), dip(4).toFloat())
        setPadding(dip(6), dip(2), dip(6), dip(2))
    }
}
