/*
 * Shows the welcome page: the signup background, called with true, and a full-width Continue
 * button 56dp high, inset 16dp from the sides and the bottom. A tap calls onButtonClick, which is
 * looked up at tap time, so the owner can assign it after construction.
 */
package com.jalverel.helpontour.Modules.Signup.Views

import android.content.Context
import android.widget.RelativeLayout
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Misc.onSingleClick
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

/**
 * The signup background with the logo, and one button at the bottom that leaves the page.
 */
class WelcomePageView(context: Context) : _RelativeLayout(context) {
    var onButtonClick: () -> Unit = {}

    init {
        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
        loginBackground(true).lparams(matchParent, matchParent)

        ankoView({ PrimaryButton(it) }, 0) {
            onSingleClick { onButtonClick() }
        }.apply { fill("Continue") }.lparams(matchParent, dip(56)) {
            leftMargin = dip(16)
            rightMargin = dip(16)
            bottomMargin = dip(16)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
    }
}
