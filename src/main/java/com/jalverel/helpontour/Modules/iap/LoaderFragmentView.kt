package com.jalverel.helpontour.Modules.iap

import android.content.Context
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.wrapContent

/**
 * Represents main loader fragment view on which contains a progress bar indicator.
 * @see LoaderFragment
 */
class LoaderFragmentView(context: Context): _RelativeLayout(context) {
    /**
     * The progress bar is the only child. It is centered, so a single spinner sits in the middle
     * of this view.
     */
    init {
        // Progress bar indicator.
        progressBar {
            // Tint to primary color.
            setIndeterminateIndicatorTint(R.color.colorPrimary_0_6.toColor())
        }.lparams {

            // Center in parent.
            centerInParent()
            // Wrap-content keeps the spinner at its own size instead of stretching it across the
            // layout.
            width = wrapContent
            height = wrapContent
        }
    }
}
