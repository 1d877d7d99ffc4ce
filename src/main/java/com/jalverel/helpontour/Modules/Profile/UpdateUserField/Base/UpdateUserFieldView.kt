/*
 * Scrollable form built with Anko: a title, a subtitle, a text input field, and a submit button
 * with a loading spinner over it. Styles come from the shared ArtistConfig when the view is built,
 * but the texts stay empty until setup applies an UpdateUserFieldScreenConfig. Child views are
 * exposed read-only so the fragment can set errors, enabled state and visibility, while only this
 * class assigns them.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Components.TextInputField
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.toTypeface
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class UpdateUserFieldView(context: Context) : _ScrollView(context) {
    var titleTV: TextView? = null
        private set
    var subtitleTV: TextView? = null
        private set
    var valueIF: TextInputField? = null
        private set
    var submitButton: PrimaryButton? = null
        private set
    var progressIndicator: ProgressBar? = null
        private set

    init {
        // With padding not clipping, children scroll under the padded edges instead of being cut
        // off at them.
        clipToPadding = false
        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()
        // Gives the scroll view itself match-parent params; setPadding here resolves to the scroll
        // view, adding 16dp on every side.
        lparams(width = matchParent, height = matchParent) {
            val padding = dip(16)
            setPadding(padding, padding, padding, padding)
        }

        verticalLayout {
            titleTV = textView {
                // The title takes its size, color and font from the shared screen style, so config
                // changes apply only to views built afterwards.
                ArtistConfig.shared.profileUpdatettributeScreen.title.run {
                    textSize = fontSize
                    textColor = color.hexToColor()
                    typeface = font.toTypeface()
                }

            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(16)
            }

            subtitleTV = textView {
                // The subtitle uses the style group named hint, not a separate subtitle style.
                ArtistConfig.shared.profileUpdatettributeScreen.hint.run {
                    textSize = fontSize
                    textColor = color.hexToColor()
                    typeface = font.toTypeface()
                }
            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(16)
            }

            // With theme 0, Anko creates the field without a themed context wrapper.
            valueIF = ankoView({ TextInputField(it) }, theme = 0) {
            }.lparams(width = matchParent, height = wrapContent) {
                topMargin = dip(32)
            }

            // A 56dp relative layout holds the button and spinner, so the spinner can sit centered
            // over the button.
            relativeLayout {
                submitButton = ankoView({ PrimaryButton(it) }, theme = 0) {
                }.apply {
                    // Filled with an empty title at first; setup replaces it with the configured
                    // button title.
                    fill("", null)
                }.lparams(width = matchParent, height = matchParent)

                progressIndicator = progressBar {
                    setIndeterminateIndicatorTint(ContextCompat.getColor(this.context, R.color.white0_6))
                    // Hidden until the fragment's isLoading observer receives true.
                    visibility = View.GONE
                }.lparams {
                    width = wrapContent
                    height = wrapContent
                    centerInParent()
                }
            }.lparams {
                height = dip(56)
                width = matchParent
                topMargin = dip(16)
            }
        }.lparams(width = matchParent, height = wrapContent)
    }

    /**
     * Meant to run once after construction; a null initialValue leaves the field empty, since
     * EditText treats null text as empty.
     */
    fun setup(config: UpdateUserFieldScreenConfig) {
        setMultiline(config.isMultiline)
        titleTV?.text = config.title
        subtitleTV?.text = config.subtitle
        valueIF?.editText?.setText(config.initialValue)
        valueIF?.editText?.setHint(config.hint)
        submitButton?.fill(config.buttonTitle)
    }

    /**
     * Mode switching is delegated to the text input field.
     */
    fun setMultiline(isMultiline: Boolean) {
        valueIF?.setMultiline(isMultiline)
    }
}
