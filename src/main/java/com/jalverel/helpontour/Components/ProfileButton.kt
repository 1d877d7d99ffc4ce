/*
 * Builds a toolbar profile button from an icon and an optional text label. The button is a
 * RelativeLayout child 40dp tall and at least 40dp wide. It centers a vertical LinearLayout inside
 * itself. That layout stacks an 18x20dp icon and, only when the shared config has a label, a text
 * line under the icon.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.Font
import com.jalverel.helpontour.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ProfileButton(context: Context) : ToolbarIconButton(context, "profile_icon", 18, 20) {
    init {
        layoutParams = RelativeLayout.LayoutParams(wrapContent, dip(40))
        minimumWidth = dip(40)

        contentDescription = "Profile button"

        linearLayout {
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            imageView {
                // Each non-null drawable is built lazily by a lambda. A null result from getImage
                // throws at the `!!` when DrawableBuilder invokes that lambda. The second slot is
                // passed as null.
                setImageDrawable(DrawableBuilder.stateListDrawable(
                    {DrawableBuilder.getImage("profile_icon", R.color.white.toColor())!!},
                    null,
                    {DrawableBuilder.getImage("profile_icon", R.color.white0_6.toColor())!!}
                ))
            }.layoutParams = LinearLayout.LayoutParams(dip(18), dip(20)).apply {
                // The 2dp gap separates the icon from the label when the label is present.
                bottomMargin = dip(2)
            }
            // A null, empty or whitespace-only label adds no TextView at all. The icon then stays
            // alone in the centered column.
            if (!ArtistConfig.shared.updates.profileButton.label.isNullOrBlank()) {
                textView {
                    text = ArtistConfig.shared.updates.profileButton.label
                    typeface = Font.regularTF()
                    textSize = 14f
                    setLineSpacing(4f, 1f)

                    textColorResource = R.color.white
                }.layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            }
        }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
            // Centering the column in the 40dp-high parent keeps the icon, with or without its
            // label, in the middle of the button.
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }
}
