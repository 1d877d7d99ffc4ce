package com.jalverel.helpontour.Misc

import android.content.res.ColorStateList

class ColorBuilder {
    companion object {
        /**
         * The pressed state takes the subscribed colour; every other state the default one.
         */
        fun stateListColor(default: () -> Int, subscribed: () -> Int): ColorStateList =
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(subscribed(), default())
            )

        /**
         * Checked views take the highlighted colour, pressed ones the touched colour, and the rest
         * the normal one.
         */
        fun stateListColor(highlightedView: () -> Int, normalView: () -> Int, touchedView: () -> Int): ColorStateList =
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(highlightedView(), touchedView(), normalView())
            )
    }
}
