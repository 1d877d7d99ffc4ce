/*
 * Builds the text shown for a menu item. With an accessory icon, the title gets two trailing
 * spaces, then the icon as a span, and extra line height. Without one, the plain title is
 * returned.
 */
package com.jalverel.helpontour.Extensions

import android.graphics.drawable.StateListDrawable
import android.text.SpannableString

import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.SpannableStringBuilder
import com.jalverel.helpontour.Misc.setLineHeightExtra
import com.jalverel.helpontour.UIConfigComponents.MenuItem

fun MenuItem.getTitleSpannable(): SpannableString {
    // Copied into a local so that Kotlin's smart cast to non-null still holds inside the lambdas
    // below.
    val accessoryIcon = accessoryIcon
    // If the style sets no accessory icon colour, the label colour is used.
    val imageColor = (style.accessoryIconColor ?: style.label.color).hexToColor()

    return if (accessoryIcon != null) {
        val drawable: StateListDrawable = DrawableBuilder.stateListDrawable(
            normal = { DrawableBuilder.getImage(accessoryIcon, imageColor)!! },
            highlighted = { DrawableBuilder.getImage(accessoryIcon, imageColor)!! },
            disabled = { DrawableBuilder.getImage(accessoryIcon, imageColor)!! }
        )

        SpannableStringBuilder()
            .setText("$title  ")
            .setIcon(drawable)
            .build()
            .apply { setLineHeightExtra(12) }
    } else {
        SpannableString(title)
    }
}
