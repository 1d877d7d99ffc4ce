/*
 * Stacks a SelectButton above a 12pt error line and drives both from one observable error string.
 * Every assignment to error reruns updateErrorText. That call sets the error text, its visibility,
 * the button background and the container's tag. The init code runs updateErrorText once so the
 * starting state matches a null error.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.Font
import com.jalverel.helpontour.R
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class SelectButtonAndErrorTextContainer(context: Context) : _LinearLayout(context) {
    /**
     * The callback ignores old and new values. Any assignment, even one repeating the current
     * value, re-renders the error state.
     */
    var error: String? by Delegates.observable<String?>(null) { _, _, _ ->
        updateErrorText()
    }

    val selectButton: SelectButton
    val errorTextView: TextView

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.FILL_VERTICAL

        // The select button is added first, so it sits above the error text in the vertical stack.
        selectButton = ankoView(::SelectButton, 0) {}

        // initialize error text
        errorTextView = textView {
            leftPadding = dip(28)
            rightPadding = dip(28)
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(8)
            bottomMargin = dip(0)
        }
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)

        // error text appearance
        errorTextView.apply {
            typeface = Font.regularTF()
            textColorResource = R.color.input_error
            textSize = 12f
        }

        // Observable delegates do not fire for their initial value, so the null state is applied
        // here by hand.
        updateErrorText()
    }

    /** Updates error text, visibility and the select button background from [error] */
    internal fun updateErrorText() {
        // A null error resets everything. An empty or blank error still shows the error background
        // and sets the tag but hides the text line. Only a non-blank error makes the text visible.
        if (error != null) {
            errorTextView.text = error
            errorTextView.visibility = if (error.isNullOrBlank()) View.GONE else View.VISIBLE
            selectButton.backgroundResource = R.drawable.input_error
            // Exposes the error background id through the container's tag; the else branch clears
            // it.
            tag = R.drawable.input_error
        } else {
            errorTextView.text = ""
            errorTextView.visibility = View.GONE
            tag = null
            // The background is rebuilt with the same call SelectButton uses, so clearing an error
            // restores the original look.
            selectButton.background = DrawableBuilder.createColorDrawable(selectButton.config.backgroundColor.hexToColor(), dip(28).toFloat())
        }
    }
}
