/*
 * Builds the whole view in its constructor with Anko. A vertical block holding two centred text
 * views is centred in the relative layout, and a hidden back button is added after it. The
 * LabelParams style the texts once. After that, fillTitle and fillText replace only their
 * contents, and showEventBackButton reveals the button and attaches the tap handler.
 */
package com.jalverel.helpontour.Components

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.UIConfigComponents.LabelParams
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * A centred title and text on a plain background, with an optional back button at the top left.
 */
@SuppressLint("ViewConstructor")
class EmptyScreenView(context: Context, title: LabelParams, subtitle: LabelParams, backgroundColor: Int) : _RelativeLayout(context) {
    /**
     * These are lateinit because they are assigned inside Anko builder lambdas, where a val cannot
     * be initialised; backButton is assigned directly in init, so it can be a val.
     */
    private lateinit var titleTextView: TextView
    private lateinit var textView: TextView
    private val backButton: BackButton

    init {
        this.backgroundColor = backgroundColor

        verticalLayout {
            titleTextView = textView {
                // The params are applied before gravity, so any gravity they set is replaced by
                // CENTER.
                title.apply(this)
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent) {
                bottomMargin = dip(8)
            }
            textView = textView {
                subtitle.apply(this)
                gravity = Gravity.CENTER
                // The text may hold clickable spans.
                movementMethod = LinkMovementMethod.getInstance()
            }.lparams(matchParent, wrapContent)
        }.lparams(matchParent, wrapContent) {
            // The 32dp side margins keep the text off the screen edges, while CENTER_IN_PARENT
            // centres the block both horizontally and vertically.
            leftMargin = dip(32)
            rightMargin = dip(32)
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        // The button is added after the text block, so it draws above it. It has no layout rules,
        // so the RelativeLayout places it at the top left.
        backButton = BackButton(context).apply { visibility = View.GONE }
        addView(backButton)
    }

    fun fillTitle(title: String) {
        titleTextView.text = title
    }

    fun fillText(text: CharSequence) {
        textView.text = text
    }

    fun showEventBackButton(onTap: () -> Unit) {
        // Nothing in this class hides the button again once this has run.
        backButton.visibility = View.VISIBLE
        backButton.onSingleClick { onTap() }
    }
}
