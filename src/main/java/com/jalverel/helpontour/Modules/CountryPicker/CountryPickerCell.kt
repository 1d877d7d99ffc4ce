/*
 * Builds a single picker row in code with Anko: a fixed-height container holding one text label
 * styled from the shared picker-screen config.
 */
package com.jalverel.helpontour.Modules.CountryPicker

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.setupConfig

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class CountryPickerCell(context: Context) : _RelativeLayout(context) {

    lateinit var textView : TextView

    init {
        setupUI()
    }

    private fun setupUI() {
        // dip converts density-independent pixels to pixels, so the row is 48dp tall on any screen
        // density.
        layoutParams = RelativeLayout.LayoutParams(matchParent, context.dip(48))

        gravity = Gravity.CENTER_VERTICAL

        textView = textView {
            setupConfig(ArtistConfig.shared.pickerScreen.cell.label)
            // Long titles stay on one line and are cut with an ellipsis at the end, so they cannot
            // grow the fixed-height row.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }.lparams(wrapContent, wrapContent) {
            leftMargin = context.dip(16)
            rightMargin = context.dip(16)
        }
    }
}
