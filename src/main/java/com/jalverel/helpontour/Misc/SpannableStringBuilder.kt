/*
 * A fluent builder that turns text into a SpannableString, optionally adding a drawable as an
 * image span at its start or end. setIcon scales the icon to a height in dp while keeping its
 * aspect ratio. setDrawable uses the drawable's existing bounds. Without a drawable, build returns
 * the plain text.
 */
package com.jalverel.helpontour.Misc

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan

import com.jalverel.helpontour.App
import com.jalverel.helpontour.toDP

import org.jetbrains.anko.dip

class SpannableStringBuilder {
    private var text: String = ""
    private var drawable: Drawable? = null
    private var beforeText: Boolean = false

    fun setText(text: String) : SpannableStringBuilder {
        this.text = text
        return this
    }

    fun setIcon(icon: Drawable, beforeText: Boolean = false, imageHeight: Int? = null) : SpannableStringBuilder {
        this.beforeText = beforeText

        val context = App.context
        // With no height given, the icon's intrinsic width passed through toDP is used as the
        // height.
        val imageSize = imageHeight ?: icon.intrinsicWidth.toDP().toInt()
        // Width follows the aspect ratio: a 48x24 icon at height 20 gets bounds of dip(20)*48/24
        // wide, twice its height.
        icon.setBounds(0, 0, context.dip(imageSize) * icon.intrinsicWidth / icon.intrinsicHeight, context.dip(imageSize))
        drawable = icon

        return this
    }

    fun setDrawable(drawable: Drawable, beforeText: Boolean = false) : SpannableStringBuilder {
        this.beforeText = beforeText
        this.drawable = drawable

        return this
    }

    fun build() : SpannableString {
        val span = drawable ?: return SpannableString(text)

        // A single space reserves the position that the image span replaces
        val extendedText = if (beforeText) " $text" else "$text "

        return SpannableString(extendedText).apply {
            // The span covers exactly the added space, index 0 to 1 when before the text, or the
            // last character otherwise.
            setSpan(ImageSpan(span, ImageSpan.ALIGN_BASELINE), if (beforeText) 0 else length - 1, if (beforeText) 1 else length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
    }
}
