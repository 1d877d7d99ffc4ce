/*
 * Builds a full-width row whose only child, a centred text, sits 32dp below the top and 32dp above
 * the bottom. setText styles that text from a TitleImpl config and then sets its content.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.jalverel.helpontour.UIConfigComponents.TitleImpl
import com.jalverel.helpontour.UIConfigComponents.apply

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * A row with one centred line of text, such as "No comments yet".
 */
class CommentsSimpleTextCell(context: Context) : _RelativeLayout(context) {
    private val textView: TextView

    init {
        layoutParams = LayoutParams(matchParent, wrapContent)
        textView = textView {
            gravity = Gravity.CENTER
        }.lparams(matchParent, wrapContent) {
            topMargin = dip(32)
            bottomMargin = dip(32)
        }
    }

    /**
     * The config is applied on every call, so a reused row always takes the style of its latest
     * call rather than keeping an earlier one.
     */
    fun setText(text: String, config: TitleImpl) {
        config.apply(textView)
        textView.text = text
    }
}
