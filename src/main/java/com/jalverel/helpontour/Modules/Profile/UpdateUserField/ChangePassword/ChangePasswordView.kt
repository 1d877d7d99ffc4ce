/*
 * Builds a padded scrolling form: a "Change password" title, fields for the current, new and
 * repeated password, and a 56dp row where a Save button sits under a hidden centred spinner. The
 * button starts disabled. The view holds no logic; its owner reaches the fields, button and
 * spinner through the getters to check input, submit and show progress.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangePassword

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.TextInputField
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.apply
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Old, new and repeated password, laid out like the other update screens.
 */
class ChangePasswordView(context: Context) : _ScrollView(context) {
    /**
     * Nullable only because each is assigned inside a builder lambda; after init all of them are
     * set, though the getters still return nullable types.
     */
    private var oldIF: TextInputField? = null
    private var newIF: TextInputField? = null
    private var confirmationIF: TextInputField? = null
    private var submitButton: PrimaryButton? = null
    private var progressIndicator: ProgressBar? = null

    init {
        // Lets the content scroll into the padding instead of being clipped at its edge.
        clipToPadding = false
        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()
        val padding = dip(16)
        setPadding(padding, padding, padding, padding)

        verticalLayout {
            textView {
                text = "Change password"
                ArtistConfig.shared.profileUpdatettributeScreen.title.apply(this)
            }.lparams(matchParent, wrapContent) { topMargin = dip(16) }

            oldIF = passwordField("Current password")
            newIF = passwordField("New password")
            confirmationIF = passwordField("Repeat new password")

            relativeLayout {
                submitButton = ankoView({ PrimaryButton(it) }, 0) {
                    isEnabled = false
                }.apply { fill("Save") }.lparams(matchParent, matchParent)

                // Added after the button in the same relative layout, so when shown it draws on
                // top of the button.
                progressIndicator = progressBar {
                    setIndeterminateIndicatorTint(ContextCompat.getColor(context, R.color.white0_6))
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent) { centerInParent() }
            }.lparams(matchParent, dip(56)) { topMargin = dip(16) }
        }.lparams(matchParent, wrapContent)
    }

    fun getOldIF() = oldIF
    fun getNewIF() = newIF
    fun getConfirmationIF() = confirmationIF
    fun getSubmitButton() = submitButton
    fun getProgressIndicator() = progressIndicator

    /**
     * Each call adds a TextInputField to the receiving layout with a 16dp top margin and sets the
     * hint and input type on its inner field when that field exists. The password variation makes
     * the platform mask the typed characters.
     */
    private fun _LinearLayout.passwordField(hint: String) = ankoView({ TextInputField(it) }, 0) {
        editText?.hint = hint
        editText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }.lparams(matchParent, wrapContent) { topMargin = dip(16) }
}
