/*
 * Builds a 56dp-high, full-width selector row from the shared InputView config. The row holds a
 * single-line ellipsized text on the left and a chevron on the right. All colors and text settings
 * are read once, during construction. Enabling or disabling the row also changes the text color
 * through a ColorStateList.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.InputView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView

class SelectButton(context: Context) : _RelativeLayout(context) {
    /**
     * This holds a snapshot of the singleton's inputView at construction time. The container
     * reuses it to restore the default background.
     */
    val config: InputView = ArtistConfig.shared.inputView
    private var _textView: TextView? = null

    init {
        // The 28dp value is half of the 56dp height set below.
        background = DrawableBuilder.createColorDrawable(config.backgroundColor.hexToColor(), dip(28).toFloat())
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = RelativeLayout.LayoutParams(matchParent, dip(56))

        relativeLayout {
            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)

            _textView = textView {
                setupConfig(config.textParams)
                maxLines = 1
                // Android uses the first entry whose states match. Disabled views take the 60%
                // alpha color. The empty array matches every other state, so it must come last.
                setTextColor(ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(config.textParams.color.hexToColor().withAlphaFloat(0.6f), config.textParams.color.hexToColor())
                ))
                setHintTextColor(config.placeholderColor.hexToColor())
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
            }.lparams(matchParent, matchParent) {
                leftMargin = dip(28)
                // This keeps the text clear of the right edge, where the 24dp chevron sits 28dp in
                // from the edge.
                rightMargin = dip(50)
                alignWithParent = true
                gravity = Gravity.CENTER_VERTICAL
            }

            // The chevron is tinted with the text color, so both follow the same config value.
            val imageDown = DrawableBuilder.getImage(R.drawable.ic_chevron_down, config.textParams.color.hexToColor())
            imageView {
                scaleType = ImageView.ScaleType.CENTER
                setImageDrawable(imageDown)
            }.lparams(dip(24), dip(24)) {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rightMargin = dip(28)
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * The value is set in init, so it is non-null once construction finishes.
     */
    fun getTextView() = _textView

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Propagating the flag lets the text's ColorStateList switch between the full and 60%
        // alpha colors.
        getTextView()?.isEnabled = enabled
    }
}
