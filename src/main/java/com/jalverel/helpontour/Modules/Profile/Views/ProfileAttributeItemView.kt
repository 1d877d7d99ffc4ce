/*
 * Builds a profile row that shows a one-line caption above a one-line value, both styled from a
 * ProfileItem.ItemStyle. The public constructor creates the two TextViews in order inside a
 * vertical layout, applies each label style, and then sets the background from the style's hex
 * colour string. After construction only the caption can be changed, through setCaptionText.
 */
package com.jalverel.helpontour.Modules.Profile.Views

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.UIConfigComponents.ProfileItem
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView

//---------------------------------------------------------------------------------------------------------
//                                          ProfileAttributeItemView
//---------------------------------------------------------------------------------------------------------
class ProfileAttributeItemView : _LinearLayout {
    /**
     * Both views stay null on the private constructor path, and setCaptionText's safe call then
     * does nothing.
     */
    private var captionTextView : TextView? = null
    private var valueTextView : TextView? = null

    private constructor(context: Context) : super(context)

    constructor(context: Context, caption: String, value: String, style: ProfileItem.ItemStyle) : super(context) {
        // Vertical orientation stacks the children in the order they are added, so the caption
        // sits above the value.
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_VERTICAL

        captionTextView = textView {
            // The style is applied before the text and line limits are set, so the single-line and
            // ellipsis settings below take precedence over anything the style sets for them.
            style.captionLabel.apply(this)
            text = caption
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }.lparams {
            leftMargin = dip(16)
            rightMargin = dip(8)
        }

        valueTextView = textView {
            style.titleLabel.apply(this)
            text = value
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }.lparams {
            // A 2dp top margin separates the value from the caption, and both keep the same 16dp
            // left and 8dp right insets.
            topMargin = dip(2)
            leftMargin = dip(16)
            rightMargin = dip(8)
        }

        backgroundColor = style.backgroundColor.hexToColor()
    }
//---------------------------------------------------------------------------------------------------------
    fun setCaptionText(text: String){
        captionTextView?.text = text
    }
//---------------------------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------------------------
