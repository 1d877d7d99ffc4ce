/*
 * Builds a vertical bar with a hidden reply banner row on top and a row holding a text field and a
 * round send button below it, all styled from the CommentsScreen.InputField config. The banner's
 * close glyph and the send button call lambdas that the owner installs through the setters; until
 * then a click does nothing. The owner drives all state from outside: it enables the send button,
 * which starts disabled, and shows or hides the banner. It also rewrites parts of the text with
 * replaceInputTextValue and receives text and selection changes through the two listener setters.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.doOnTextChanged

import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.EditTextWithListeners
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import com.jalverel.helpontour.UIConfigComponents.StateListColor
import com.jalverel.helpontour.UIConfigComponents.apply

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * The comment input: the "replying to" banner above the text field and the send button.
 */
class CommentsInputView(context: Context, config: CommentsScreen.InputField) : _LinearLayout(context) {
    val inputEditText: EditTextWithListeners
    private val replyBanner: View
    private val replyTitleTV: TextView
    private val sendButton: ImageView
    /**
     * Both click lambdas default to no-ops and are read at click time, so a setter called after
     * init still takes effect on the next tap.
     */
    private var onSend: () -> Unit = {}
    private var onDismissReplyTo: () -> Unit = {}

    init {
        orientation = VERTICAL
        backgroundColor = config.backgroundColor.hexToColor()
        // Locals are used because the builder lambdas cannot assign this class's val fields; each
        // local is copied into its field once the lambda has run.
        lateinit var replyTitle: TextView
        replyBanner = linearLayout {
            // Hidden until displayReplyTo is called.
            visibility = View.GONE
            gravity = Gravity.CENTER_VERTICAL
            backgroundColor = config.replyBanner.backgroundColor.hexToColor()
            setPadding(dip(16), dip(8), dip(16), dip(8))
            replyTitle = textView {
                setupConfig(config.replyBanner.title)
            }.lparams(0, wrapContent) {
                weight = 1f
            }
            textView("✕") {
                textColor = config.replyBanner.closeIconColor.hexToColor()
                // Only calls the owner's lambda; the banner stays visible until the owner calls
                // dismissReplyTo.
                onSingleClick { onDismissReplyTo() }
            }
        }.lparams(matchParent, wrapContent)
        replyTitleTV = replyTitle

        lateinit var editText: EditTextWithListeners
        lateinit var button: ImageView
        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dip(16), dip(8), dip(16), dip(8))
            editText = ankoView({ EditTextWithListeners(it) }, 0) {
                config.label.apply(this)
                hint = "Add a comment..."
                setHintTextColor(config.placeholderColor.hexToColor())
                // Drops the platform's default field background, so the bar's own colour shows
                // behind the text.
                background = null
            }.lparams(0, wrapContent) {
                weight = 1f
            }
            button = imageView {
                val sendConfig = config.sendButton
                // Makes one rounded drawable from a colour pair chosen per state; the 18dp radius
                // is half of the 36dp button size, so the shape is a circle.
                fun state(pick: (StateListColor) -> String) = DrawableBuilder.createColorDrawable(
                    pick(sendConfig.backgroundColor).hexToColor(), dip(18).toFloat(), pick(sendConfig.borderColor).hexToColor())
                background = DrawableBuilder.stateListDrawable(state { it.normal }, state { it.disabled }, state { it.highlighted })
                setImageDrawable(DrawableBuilder.getImage(sendConfig.icon, sendConfig.iconColor))
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                // Starts disabled; the owner turns it on with setSendButtonEnabled.
                isEnabled = false
                onSingleClick { onSend() }
            }.lparams(dip(36), dip(36)) {
                leftMargin = dip(8)
            }
        }.lparams(matchParent, wrapContent)
        inputEditText = editText
        sendButton = button
    }

    /**
     * A null text is passed on as "". Each call adds another watcher rather than replacing the
     * previous one.
     */
    fun setOnInputTextChanged(block: (String) -> Unit) {
        // onTextChanged comes before the selection update, so the text is known when it arrives.
        inputEditText.doOnTextChanged { text, _, _, _ -> block(text?.toString() ?: "") }
    }

    /**
     * Assigns the field's single callback, so a later call replaces an earlier one.
     */
    fun setOnInputTextSelectionChanged(block: (Int, Int) -> Unit) {
        inputEditText.selectionChangedCallback = block
    }

    fun setOnSend(block: () -> Unit) {
        onSend = block
    }

    fun setOnDismissReplyTo(block: () -> Unit) {
        onDismissReplyTo = block
    }

    fun setSendButtonEnabled(isEnabled: Boolean) {
        sendButton.isEnabled = isEnabled
    }

    fun setInputTextEnabled(isEnabled: Boolean) {
        inputEditText.isEnabled = isEnabled
    }

    /**
     * Replaces range (first..last inclusive; an empty range inserts at first; null replaces all)
     * with text and puts the cursor after it.
     */
    fun replaceInputTextValue(text: String, range: IntRange?) {
        // Returns without any change when the field has no Editable.
        val editable = inputEditText.text ?: return
        val start = range?.first ?: 0
        // The end is exclusive, hence last + 1. Example: text "hi @jo", range 3..5 and text "@joe
        // " replace indices 3 to 6, giving "hi @joe ", and the cursor goes to 3 + 5 = 8. An empty
        // range such as 4..3 gives start 4 and end 4, which is a pure insert; a null range
        // replaces everything from 0 to the length.
        editable.replace(start, range?.let { it.last + 1 } ?: editable.length, text)
        inputEditText.setSelection(start + text.length)
    }

    /**
     * Calling again while the banner is shown only updates the name.
     */
    fun displayReplyTo(username: String) {
        replyTitleTV.text = "Replying to $username"
        replyBanner.visibility = View.VISIBLE
    }

    /**
     * Only hides the banner; the old title text stays until the next displayReplyTo.
     */
    fun dismissReplyTo() {
        replyBanner.visibility = View.GONE
    }
}
