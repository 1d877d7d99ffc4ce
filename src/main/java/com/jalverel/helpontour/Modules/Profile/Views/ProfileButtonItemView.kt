/*
 * Builds a button-style profile row with one line of caption text. The text's horizontal alignment
 * comes from the style's textAlignment, and the row's background comes from the style's hex
 * colour. The text view is kept in a public nullable field so callers can reach it after
 * construction.
 */
package com.jalverel.helpontour.Modules.Profile.Views

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.UIConfigComponents.ProfileItem
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

//---------------------------------------------------------------------------------------------------------
//                                         ProfileButtonItemView
//---------------------------------------------------------------------------------------------------------
class ProfileButtonItemView : _RelativeLayout {
    var textView: TextView? = null
//---------------------------------------------------------------------------------------------------------
    private constructor(context: Context) : super(context)

    constructor(context: Context, caption: String, style: ProfileItem.ButtonStyle) : super(context) {
        textView = textView {
            // LEFT maps to Gravity.LEFT and CENTER to CENTER_HORIZONTAL. Any other value keeps the
            // view's current gravity.
            gravity = when (style.textAlignment) {
                ProfileItem.ButtonStyle.TextAlignment.LEFT -> Gravity.LEFT
                ProfileItem.ButtonStyle.TextAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
                else -> gravity
            }

            // Applied after the alignment, so any gravity the style sets replaces the value chosen
            // above.
            style.titleLabel.apply(this)

            text = caption
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }.lparams(matchParent, wrapContent){
            leftMargin = dip(16)
            rightMargin = dip(8)
        }

        // Centres the single text view vertically within the row's height.
        gravity = Gravity.CENTER_VERTICAL
        backgroundColor = style.backgroundColor.hexToColor()
    }
//---------------------------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------------------------
