/*
 * Builds the scrolling change-phone form. It holds a title and hint styled from the update screen
 * config with their text left empty, and a phone code select button inside its error-text
 * container. Below come a phone-type number field, an optional promo-messages checkbox, and a 56dp
 * row with a submit button under a hidden spinner. Every part is a public nullable var set in
 * init, so the owning fragment supplies text, state and listeners.
 * ChangePhoneFragmentAnkoComponent lets that fragment create the view through Anko.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.SelectButton
import com.jalverel.helpontour.Components.SelectButtonAndErrorTextContainer
import com.jalverel.helpontour.Components.TextInputField
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Modules.Signup.Views.CheckboxView
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.apply
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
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
 * Phone code select, number field and, when the config has a promo messages text, its checkbox.
 */
class ChangePhoneFragmentView(context: Context) : _ScrollView(context) {
    var titleTV: TextView? = null
    var subtitleTV: TextView? = null
    var choosePhoneCodeButtonContainer: SelectButtonAndErrorTextContainer? = null
    var choosePhoneCodeButton: SelectButton? = null
    var phoneNumberIF: TextInputField? = null
    var phoneCheckboxView: CheckboxView? = null
    var submitButton: PrimaryButton? = null
    var progressIndicator: ProgressBar? = null

    init {
        val screen = ArtistConfig.shared.profileUpdatettributeScreen
        clipToPadding = false
        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()
        val padding = dip(16)
        setPadding(padding, padding, padding, padding)

        verticalLayout {
            // Only the style is applied here; no text is set on either label.
            titleTV = textView { screen.title.apply(this) }.lparams(matchParent, wrapContent) { topMargin = dip(16) }
            subtitleTV = textView { screen.hint.apply(this) }.lparams(matchParent, wrapContent) { topMargin = dip(16) }

            choosePhoneCodeButtonContainer = ankoView(::SelectButtonAndErrorTextContainer, 0) {}
                .lparams(matchParent, wrapContent) { topMargin = dip(32) }
            // The same view as the container's selectButton, kept as a direct shortcut to it.
            choosePhoneCodeButton = choosePhoneCodeButtonContainer?.selectButton
            phoneNumberIF = ankoView({ TextInputField(it) }, 0) {
                // The phone input class makes the keyboard offer a phone keypad.
                editText?.inputType = InputType.TYPE_CLASS_PHONE
            }.lparams(matchParent, wrapContent) { topMargin = dip(8) }

            // When the signup config has no promoMessagesText, no checkbox is added and this field
            // stays null, so callers must handle null. Otherwise the checkbox shows that text with
            // an 8dp top margin.
            phoneCheckboxView = ArtistConfig.shared.signup.promoMessagesText?.let { promoMessages ->
                ankoView({ CheckboxView(it) }, 0) { setText(promoMessages.text) }
                    .lparams(matchParent, wrapContent) { topMargin = dip(8) }
            }

            relativeLayout {
                // Filled with an empty label; nothing here sets its text or enabled state.
                submitButton = ankoView({ PrimaryButton(it) }, 0) {}
                    .apply { fill("") }.lparams(matchParent, matchParent)
                // Added after the button, so when shown it draws above it.
                progressIndicator = progressBar {
                    setIndeterminateIndicatorTint(ContextCompat.getColor(context, R.color.white0_6))
                    visibility = View.GONE
                }.lparams(wrapContent, wrapContent) { centerInParent() }
            }.lparams(matchParent, dip(56)) { topMargin = dip(16) }
        }.lparams(matchParent, wrapContent)
    }
}

class ChangePhoneFragmentAnkoComponent : AnkoComponent<ChangePhoneFragment> {
    /**
     * Uses only the AnkoContext's context; the fragment owner is not read.
     */
    override fun createView(ui: AnkoContext<ChangePhoneFragment>) = ChangePhoneFragmentView(ui.ctx)
}
