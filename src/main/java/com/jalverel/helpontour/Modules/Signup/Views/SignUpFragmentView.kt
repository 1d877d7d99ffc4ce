/*
 * Builds the signup form inside a scroll view. The form holds username, email and password fields,
 * a country picker, a postal code field, a phone code picker and a phone number field, then the
 * consent checkboxes and the sign-up button. Every control is exposed through a public property
 * assigned in init, and the owner uses these to read input, attach listeners and show errors; the
 * view itself handles no taps. Checkbox texts and the button label are read from ArtistConfig
 * once, at construction.
 */
package com.jalverel.helpontour.Modules.Signup.Views

import android.content.Context
import android.text.InputType
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.SelectButton
import com.jalverel.helpontour.Components.SelectButtonAndErrorTextContainer
import com.jalverel.helpontour.Components.TextInputField
import com.jalverel.helpontour.Extensions.hexToColor
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The signup form; phoneCheckboxView exists only when the config has a promo messages text.
 */
class SignUpFragmentView(context: Context) : _ScrollView(context) {
    /**
     * All of these are filled in by init, top to bottom in screen order.
     */
    var usernameIF: TextInputField? = null
    var emailIF: TextInputField? = null
    var passwordIF: TextInputField? = null
    var postalCodeIF: TextInputField? = null
    var phoneNumberIF: TextInputField? = null
    var chooseCountryContainer: SelectButtonAndErrorTextContainer? = null
    var chooseCountryButton: SelectButton? = null
    var choosePhoneCodeContainer: SelectButtonAndErrorTextContainer? = null
    var choosePhoneCodeButton: SelectButton? = null
    var promoEmailsCheckboxView: CheckboxView? = null
    var phoneCheckboxView: CheckboxView? = null
    var termsAndPolicyCheckboxView: CheckboxView? = null
    var signUpButton: PrimaryButton? = null

    init {
        val signup = ArtistConfig.shared.signup
        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()

        verticalLayout {
            val padding = dip(16)
            setPadding(padding, padding, padding, padding)

            usernameIF = inputField("Username", InputType.TYPE_CLASS_TEXT)
            emailIF = inputField("Email", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            passwordIF = inputField("Password", InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            // Only the container is created here; its selectButton is taken out below and given a
            // hint.
            chooseCountryContainer = ankoView(::SelectButtonAndErrorTextContainer, 0) {}
                .lparams(matchParent, wrapContent) { bottomMargin = dip(8) }
            chooseCountryButton = chooseCountryContainer?.selectButton
            chooseCountryButton?.getTextView()?.hint = "Country"
            postalCodeIF = inputField("Postal code", InputType.TYPE_CLASS_TEXT)
            choosePhoneCodeContainer = ankoView(::SelectButtonAndErrorTextContainer, 0) {}
                .lparams(matchParent, wrapContent) { bottomMargin = dip(8) }
            choosePhoneCodeButton = choosePhoneCodeContainer?.selectButton
            choosePhoneCodeButton?.getTextView()?.hint = "Phone code"
            phoneNumberIF = inputField("Phone number", InputType.TYPE_CLASS_PHONE)

            // Checkboxes get an 8dp top margin while fields keep an 8dp bottom margin, so the gaps
            // add to 16dp between the phone number field and the first checkbox.
            promoEmailsCheckboxView = checkbox(signup.promoEmailsText.text)
            // When no view is added here, the terms checkbox follows the promo emails checkbox
            // directly.
            phoneCheckboxView = signup.promoMessagesText?.let { checkbox(it.text) }
            termsAndPolicyCheckboxView = checkbox(signup.termsAndPrivacyPolicyText.text)

            // The button starts with no click listener; the owner attaches one through
            // signUpButton.
            signUpButton = ankoView({ PrimaryButton(it) }, 0) {}
                .apply { fill(ArtistConfig.shared.home.signupButtonText) }
                .lparams(matchParent, dip(56)) { topMargin = dip(16) }
        }.lparams(matchParent, wrapContent)
    }

    /**
     * Shared builder for the text fields: sets the hint and input type on the inner edit text and
     * adds an 8dp bottom margin.
     */
    private fun _LinearLayout.inputField(hint: String, type: Int) = ankoView({ TextInputField(it) }, 0) {
        editText?.hint = hint
        editText?.inputType = type
    }.lparams(matchParent, wrapContent) { bottomMargin = dip(8) }

    /**
     * Adds a CheckboxView with the given label and an 8dp top margin.
     */
    private fun _LinearLayout.checkbox(text: String) = ankoView({ CheckboxView(it) }, 0) {
        setText(text)
    }.lparams(matchParent, wrapContent) { topMargin = dip(8) }
}
