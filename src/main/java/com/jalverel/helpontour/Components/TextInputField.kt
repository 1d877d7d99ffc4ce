/*
 * Builds an edit field and an error label in init, then keeps them in step with two public
 * properties. Setting error restyles the field and shows or hides the label. onValueChanged
 * receives the current text after each edit. updateErrorText is the only place that derives the
 * look from error. It runs once at the end of init so the first state matches a null error.
 * setMultiline changes only the line mode and height of the field.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.Font
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.InputView
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Text field styled from ArtistConfig inputView, with an error text below it; like
 * SelectButtonAndErrorTextContainer, an error swaps the field background for the error one.
 */
class TextInputField(context: Context) : _LinearLayout(context) {
    /**
     * This reads ArtistConfig.shared when the field is built, so a config must already be loaded
     * by then.
     */
    private val config: InputView = ArtistConfig.shared.inputView

    /**
     * The callback fires on every assignment, even of an equal value. The initial null does not
     * trigger it, which matters because errorTextView is not yet built when this initialiser runs.
     */
    var error: String? by Delegates.observable<String?>(null) { _, _, _ ->
        updateErrorText()
    }
    /**
     * This is read on each text change, so it can be set or replaced after construction; while it
     * is null, edits are simply not reported.
     */
    var onValueChanged: ((String) -> Unit)? = null

    val editText: EditText
    private val errorTextView: TextView

    init {
        orientation = LinearLayout.VERTICAL

        editText = ankoView({ EditText(it) }, 0) {
            setupConfig(config.textParams)
            setHintTextColor(config.placeholderColor.hexToColor())
            isSingleLine = true
            gravity = Gravity.CENTER_VERTICAL
            leftPadding = dip(28)
            rightPadding = dip(28)
            // A null Editable is reported as an empty string, so listeners always receive a
            // String.
            doAfterTextChanged { onValueChanged?.invoke(it?.toString() ?: "") }
        }.lparams(matchParent, dip(56))

        errorTextView = textView {
            leftPadding = dip(28)
            rightPadding = dip(28)
            typeface = Font.regularTF()
            textColorResource = R.color.input_error
            textSize = 12f
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(8)
        }

        // Applies the no-error look from the start: the label is hidden and the field gets the
        // configured background with 28dp corners.
        updateErrorText()
    }

    /**
     * A multiline field grows with its text instead of keeping the one-line height.
     */
    fun setMultiline(isMultiline: Boolean) {
        // For example, true makes the field multi-line with WRAP_CONTENT height, and false
        // restores single-line mode and the fixed 56dp from init.
        editText.isSingleLine = !isMultiline
        editText.layoutParams.height = if (isMultiline) wrapContent else dip(56)
        // The layout params were changed in place, so a layout pass must be requested for the new
        // height to take effect.
        editText.requestLayout()
    }

    private fun updateErrorText() {
        // A blank error marks the field without showing a message.
        errorTextView.text = error ?: ""
        errorTextView.visibility = if (error.isNullOrBlank()) View.GONE else View.VISIBLE
        // Only null clears the marking. The normal background is rebuilt on every call rather than
        // cached.
        if (error != null) {
            editText.backgroundResource = R.drawable.input_error
        } else {
            editText.background = DrawableBuilder.createColorDrawable(config.backgroundColor.hexToColor(), dip(28).toFloat())
        }
    }
}
