/*
 * Builds a full-width row 48dp high containing only an indeterminate progress spinner, centred and
 * tinted with the white0_6 colour resource. The row has no state or methods; it only shows that
 * loading is under way.
 */
package com.jalverel.helpontour.Modules.Picker

import android.content.Context
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.wrapContent

class PickerLoadingItemCell(context: Context) : _RelativeLayout(context) {
    init {
        layoutParams = RelativeLayout.LayoutParams(matchParent, dip(48))
        progressBar {
            setIndeterminateIndicatorTint(ContextCompat.getColor(context, R.color.white0_6))
        }.lparams(wrapContent, wrapContent) {
            centerInParent()
        }
    }
}
