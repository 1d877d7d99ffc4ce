/*
 * Lays out the sign-in screen: a full-size background, with a column holding the login field, the
 * password field, the log-in button and the forgot-password link pinned to the bottom edge. The
 * button and the link only call onLogIn and onForgotPassword, which are looked up at tap time. The
 * owner reads the entered text from loginInput and passwordInput, which only this class assigns.
 */
package com.jalverel.helpontour.Modules.Signup.Views

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.TextInputField
import com.jalverel.helpontour.Misc.Font
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Login and password over the signup background; nothing is checked here.
 */
class SignInView(context: Context) : _RelativeLayout(context) {
    /**
     * Assigned during init, so it is non-null once the view is constructed.
     */
    var loginInput: TextInputField? = null
        private set
    var passwordInput: TextInputField? = null
        private set
    var onLogIn: () -> Unit = {}
    var onForgotPassword: () -> Unit = {}

    init {
        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
        // Added first, so the form column added after it draws on top; WelcomePageView passes true
        // to the same call.
        loginBackground(false).lparams(matchParent, matchParent)

        // The column wraps its content and is aligned to the parent's bottom, so the form sits at
        // the lower edge over the background, with 16dp side padding.
        verticalLayout {
            leftPadding = dip(16)
            rightPadding = dip(16)
            loginInput = ankoView({ TextInputField(it) }, 0) {
                editText?.hint = "Email or username"
                // This input type picks an email-style keyboard but does not restrict the text, so
                // a username can still be typed.
                editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }.lparams(matchParent, wrapContent) { bottomMargin = dip(8) }
            passwordInput = ankoView({ TextInputField(it) }, 0) {
                editText?.hint = "Password"
                // The password variation masks the typed characters.
                editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }.lparams(matchParent, wrapContent) { bottomMargin = dip(16) }
            ankoView({ PrimaryButton(it) }, 0) {
                onSingleClick { onLogIn() }
            }.apply { fill(ArtistConfig.shared.home.signinButtonText) }.lparams(matchParent, dip(56))
            textView {
                text = "Forgot password?"
                typeface = Font.regularTF()
                textSize = 16f
                textColorResource = R.color.white
                gravity = Gravity.CENTER
                onSingleClick { onForgotPassword() }
            }.lparams(matchParent, dip(48)) { bottomMargin = dip(8) }
        }.lparams(matchParent, wrapContent) { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
    }
}
