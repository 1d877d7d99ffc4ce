/*
 * Toolbar button with one centered label. It is 24 dp tall and as wide as its text plus 10 dp on
 * each side, and it is filled by setText or styled from a TextButton config.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalverel.helpontour.UIConfigComponents.TextButton
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ToolbarTextButton(context: Context): ToolbarButton(context) {
    val textView: TextView

    init {

        isFocusable = true
        layoutParams = RelativeLayout.LayoutParams(wrapContent, context.dip(24))

        textView = textView {
        }.lparams(wrapContent, wrapContent) {
            leftMargin = context.dip(10)
            rightMargin = context.dip(10)
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    fun setText(text: String) {
        this.textView.text = text
    }

    /**
     * Only the config's title is applied, and it goes to the label, not to the button view.
     */
    fun applyConfig(config: TextButton) {
        config.title.apply(textView)
    }
}
