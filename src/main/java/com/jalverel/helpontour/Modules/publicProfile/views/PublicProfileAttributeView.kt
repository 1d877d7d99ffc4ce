/*
 * Builds a vertical label-and-value block for a public profile, styled from the shared
 * ArtistConfig text color and the regular font. The title is drawn smaller and faded above the
 * value, with 10dp side margins and a 3dp gap between the two lines. The ViewManager extension
 * lets the block be nested in Anko layout DSL blocks and then runs an optional init lambda on the
 * new view.
 */
package com.jalverel.helpontour.Modules.publicProfile.views

import android.content.Context
import android.graphics.Typeface
import android.view.ViewManager
import android.widget.LinearLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.Font
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class PublicProfileAttributeView(
    context: Context,
    title: String,
    value: String
) : _LinearLayout(context) {

    init {
        val primaryTextColor = ArtistConfig.shared.primaryTextColor.hexToColor()
        val regularTypeFace: Typeface = Font.regularTF()
        orientation = LinearLayout.VERTICAL
        val defaultMargin = dip(10)
        // These are the block's own params, giving it 10dp on both sides.
        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            leftMargin = defaultMargin
            rightMargin = defaultMargin
        }
        textView {
            text = title
            typeface = regularTypeFace
            // The title uses the same base color as the value at 0.8 alpha, so it reads as
            // secondary to it.
            setTextColor(primaryTextColor.withAlphaFloat(0.8f))
            textSize = 12f
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = defaultMargin
            }
        }
        textView {
            text = value
            typeface = regularTypeFace
            setTextColor(primaryTextColor)
            textSize = 14f
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                topMargin = dip(3)
                bottomMargin = defaultMargin
            }
        }
    }
}

fun ViewManager.publicProfileAttributeView(
    title: String,
    value: String,
    init: PublicProfileAttributeView.() -> Unit = {}
): PublicProfileAttributeView {
    // Theme id 0 makes Anko build the view with the parent's context, without wrapping it in a
    // theme.
    return ankoView({ PublicProfileAttributeView(it, title, value) }, 0, init)
}
