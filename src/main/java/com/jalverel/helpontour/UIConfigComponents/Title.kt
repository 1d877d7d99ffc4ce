/*
 * Applies configured title styles to a TextView by setting the text size, a color decoded from a
 * hex string and a typeface built from the font.
 */
package com.jalverel.helpontour.UIConfigComponents

import android.widget.TextView
import com.jalverel.helpontour.Extensions.hexToColor
import org.jetbrains.anko.textColor

interface Title {
    val fontSize: Float
    val font: Font
    val color: String
}

fun Title.apply(textView: TextView) {
    textView.textSize = fontSize
    textView.textColor = color.hexToColor()
    textView.typeface = font.toTypeface()
}

fun TitleWithLineHeight.apply(textView: TextView) {
    (this as Title).apply(textView)
    // For example, lineHeight 20 and fontSize 16 add 4 extra, with the multiplier 1.0 left
    // unchanged.
    textView.setLineSpacing(lineSpacingExtra, 1.0f)
}

fun TitleWithStatelistColor.apply(textView: TextView) {
    textView.textSize = fontSize
    textView.setTextColor(color.toColorStateList())
    textView.typeface = font.toTypeface()
}

// Extra spacing added on top of the font size to reach the configured line height
val TitleWithLineHeight.lineSpacingExtra: Float get() = lineHeight.toFloat() - fontSize
