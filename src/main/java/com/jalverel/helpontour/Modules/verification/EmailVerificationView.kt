/*
 * Builds the email verification screen inside a scroll view. From top to bottom it has a title, a
 * message whose text the owner fills in, a numeric code field, a submit button with a spinner over
 * it, and two text buttons. Taps call the onSubmit, onResendCode and onChangeEmail properties at
 * the moment of the tap, so the owner can assign them after construction. Styling comes from the
 * optional email verification config. If the config is missing, the background falls back to the
 * primary background colour and the other views are left unstyled. The submit button starts
 * disabled and nothing here enables it; only the owner can, through submitButton.
 */
package com.jalverel.helpontour.Modules.verification

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.TextInputField
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.TextButton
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
 * Code field, submit button with a spinner over it, then the resend and change email buttons.
 */
class EmailVerificationView(context: Context) : _ScrollView(context) {
    /**
     * These are assigned during init, so they are non-null once construction finishes. The private
     * setters keep callers from replacing them.
     */
    var messageLabel: TextView? = null
        private set
    var inputField: TextInputField? = null
        private set
    var submitButton: PrimaryButton? = null
        private set
    private var progressIndicator: ProgressBar? = null

    var onSubmit: () -> Unit = {}
    var onChangeEmail: () -> Unit = {}
    var onResendCode: () -> Unit = {}

    init {
        val config = ArtistConfig.shared.emailVerification
        // Without the config, the shared primary background colour is used.
        backgroundColor = (config?.backgroundColor ?: ArtistConfig.shared.primaryBgColor).hexToColor()

        verticalLayout {
            val padding = dip(16)
            setPadding(padding, padding, padding, padding)

            textView {
                text = "Verify your email"
                config?.titleLabel?.let { setupConfig(it) }
            }.lparams(matchParent, wrapContent) { topMargin = dip(16) }

            messageLabel = textView {
                config?.messageLabel?.let { setupConfig(it) }
            }.lparams(matchParent, wrapContent) { topMargin = dip(16) }

            inputField = ankoView({ TextInputField(it) }, 0) {
                editText?.hint = "Verification code"
                // The number input type brings up a numeric keyboard and accepts digits only.
                editText?.inputType = InputType.TYPE_CLASS_NUMBER
            }.lparams(matchParent, wrapContent) { topMargin = dip(32) }

            // The button and the spinner share a 56dp relative layout. The spinner is added
            // second, so it is drawn over the centre of the button.
            relativeLayout {
                submitButton = ankoView({ PrimaryButton(it) }, 0) {
                    // The button starts disabled and can only be enabled through the public
                    // submitButton.
                    isEnabled = false
                    onSingleClick { onSubmit() }
                }.apply { fill("Submit") }.lparams(matchParent, matchParent)

                progressIndicator = progressBar {
                    setIndeterminateIndicatorTint(ContextCompat.getColor(context, R.color.white0_6))
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent) { centerInParent() }
            }.lparams(matchParent, dip(56)) { topMargin = dip(16) }

            textButton("Resend code", config?.resendCodeButton) { onResendCode() }
            textButton("Change email", config?.changeEmailButton) { onChangeEmail() }
        }.lparams(matchParent, wrapContent)
    }

    /**
     * Only the spinner changes; the enabled state of the submit button is left as it is.
     */
    fun setLoadingMode(isLoading: Boolean) {
        progressIndicator?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Each text button is a full-width 48dp row with centred text, placed 8dp below the view
     * before it. A null style leaves the text unstyled, and the click goes through onSingleClick.
     */
    private fun _LinearLayout.textButton(title: String, style: TextButton?, onClick: () -> Unit) = textView {
        text = title
        gravity = Gravity.CENTER
        style?.let { setupConfig(it.title) }
        onSingleClick { onClick() }
    }.lparams(matchParent, dip(48)) { topMargin = dip(8) }
}
