/*
 * Builds a 40 by 40 dp toolbar button with a centered icon image. The icon is a state-list
 * drawable made from the configured icon color, once at full strength and once at 60% alpha. A
 * subclass supplies only the icon name and the icon's size in dp.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.DrawableBuilder
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView

abstract class ToolbarIconButton(context: Context, iconName: String, iconWidthInDP: Int, iconHeightInDP: Int): ToolbarButton(context) {

    val imageView: ImageView

    init {

        layoutParams = RelativeLayout.LayoutParams(context.dip(40), context.dip(40))

        val color = ArtistConfig.shared.iconColor.hexToColor()
        // Both lambdas force non-null with !!, so an iconName that getImage cannot resolve throws
        // a NullPointerException when the lambda runs.
        val stateList = DrawableBuilder.stateListDrawable(
            {
                // Icon in full color
                DrawableBuilder.getImage(iconName, color)!!
            },
            null,
            {
                // Icon at 60% alpha
                DrawableBuilder.getImage(iconName, color.withAlphaFloat(0.6f))!!
            }
        )

        imageView = imageView {
            setImageDrawable(stateList)
        }.lparams(context.dip(iconWidthInDP), context.dip(iconHeightInDP)) {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }
}
