/*
 * Fills its parent with a LoginBackground and lays a column of two 56dp buttons, for sign-up and
 * sign-in, over its bottom edge. Logo visibility and button labels are read once from
 * ArtistConfig.shared.home during construction. The buttons are exposed read-only so owners can
 * attach click handlers.
 */
package com.jalverel.helpontour.Modules.Signup.Views

import android.content.Context
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.UIConfigComponents.Home
import org.jetbrains.anko.*
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.custom.ankoView

class HomeFragmentView(context: Context) : _RelativeLayout(context){
    val loginBackgroud: LoginBackground
    var signupButton: PrimaryButton? = null
        private set
    var loginButton: PrimaryButton? = null
        private set

    init {
        // Kotlin runs init blocks in order, so this sizing is applied before the children are
        // added.
        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
    }

    init {
        val home: Home = ArtistConfig.shared.home
        loginBackgroud = LoginBackground(context, home.isLogoVisible)
        // Added before the button column, so it is drawn beneath it.
        addView(loginBackgroud, RelativeLayout.LayoutParams(matchParent, matchParent))
        // The column is aligned to the parent's bottom, so both buttons sit at the foot of the
        // screen.
        verticalLayout{
            leftPadding = dip(16)
            rightPadding = dip(16)
            // Builds a PrimaryButton with no theme, adds it to the column, then fills it with the
            // configured label.
            signupButton = ankoView({ PrimaryButton(it) }, 0){

                layoutParams = RelativeLayout.LayoutParams(matchParent, dip(56)).apply{
                    bottomMargin = dip(16)
                }
            }.apply { fill(home.signupButtonText, null) }
            loginButton = ankoView({ PrimaryButton(it) }, 0){
                layoutParams = RelativeLayout.LayoutParams(matchParent, dip(56)).apply{
                    bottomMargin = dip(16)
                }
            }.apply { fill(home.signinButtonText, null) }
        }.lparams(matchParent, wrapContent){ addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)}
    }

}
