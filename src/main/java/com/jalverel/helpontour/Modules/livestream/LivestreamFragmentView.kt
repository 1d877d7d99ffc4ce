/*
 * Builds the livestream screen in code with Anko. The top is a black box with a fixed height of
 * 240dp. It holds the player, and over the player it stacks a spinner, an error text, a cover for
 * an ended stream, a close button, a live badge and a viewer count. Below the box, a chat column
 * takes all the height that is left. The views are created once in the init blocks and kept in
 * private fields. Callers drive the overlays through small setters, which only change text or
 * visibility. The chat view reports typed text through one callback and send taps through another.
 * replaceInputTextValue edits the field in place and moves the cursor to just after the inserted
 * text.
 */
package com.jalverel.helpontour.Modules.livestream

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.apply
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * The player with its close button, live badge, viewer count and state messages on top, and the
 * chat below it.
 */
class LivestreamFragmentView(context: Context) : _LinearLayout(context) {
    private val playerView: PlayerView
    /**
     * The player is not stored: each access reads it from the player view, so callers get whatever
     * player the view holds at that moment, and the type allows null.
     */
    val player: Player?
        get() = playerView.player

    val commentsView: LivestreamCommentsView
    private val closeButton: CloseButton
    private val liveBadge: TextView
    private val viewersCountTV: TextView
    private val progressBar: ProgressBar
    private val errorMessageTV: TextView
    private val endedView: TextView

    init {
        orientation = LinearLayout.VERTICAL
        backgroundColor = ArtistConfig.shared.livestream.comments.backgroundColor.hexToColor()

        // The Anko builder lambdas assign to these locals. The private vals are copied from them
        // after the tree is built, because Kotlin does not allow a val property to be assigned
        // inside a lambda.
        lateinit var playerView: PlayerView
        lateinit var closeButton: CloseButton
        lateinit var liveBadge: TextView
        lateinit var viewersCountTV: TextView
        lateinit var progressBar: ProgressBar
        lateinit var errorMessageTV: TextView
        lateinit var endedView: TextView
        relativeLayout {
            backgroundColor = Color.BLACK
            // The player view is added first, so it sits at the bottom of the stack. Every view
            // added after it in this layout is drawn over the video.
            playerView = ankoView({ PlayerView(it) }, 0) {}.lparams(matchParent, matchParent)
            progressBar = progressBar {}.lparams { addRule(RelativeLayout.CENTER_IN_PARENT) }
            errorMessageTV = textView {
                setTextColor(Color.WHITE)
                visibility = View.GONE
            }.lparams { addRule(RelativeLayout.CENTER_IN_PARENT) }
            // This view fills the whole box with an opaque black background, so it hides the video
            // when shown. The close button, badge and count are added after it, so they stay on
            // top.
            endedView = textView("This livestream has ended.") {
                setTextColor(Color.WHITE)
                backgroundColor = Color.BLACK
                gravity = Gravity.CENTER
                visibility = View.GONE
            }.lparams(matchParent, matchParent)
            // Added with no layout rules, so it sits in the top left corner.
            closeButton = CloseButton(context).also { addView(it) }
            // Placed in the top right corner, 10dp in from both edges. Its text is set only by
            // setLiveBadgeText, so it is blank until that is called.
            liveBadge = textView {
                setTextColor(Color.WHITE)
                backgroundDrawable = DrawableBuilder.colorDrawable(R.color.red, dip(4).toFloat())
                horizontalPadding = dip(8)
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                topMargin = dip(10)
                rightMargin = dip(10)
            }
            // Placed in the bottom left corner. It stays empty until updateViewersCount is first
            // called.
            viewersCountTV = textView {
                setTextColor(Color.WHITE)
            }.lparams {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                leftMargin = dip(10)
                bottomMargin = dip(10)
            }
        }.lparams(matchParent, dip(240))
        // A height of 0 with weight 1 makes the chat take all the height left below the 240dp
        // player box.
        commentsView = ankoView({ LivestreamCommentsView(it) }, 0) {}.lparams(matchParent, 0) { weight = 1f }

        this.playerView = playerView
        this.closeButton = closeButton
        this.liveBadge = liveBadge
        this.viewersCountTV = viewersCountTV
        this.progressBar = progressBar
        this.errorMessageTV = errorMessageTV
        this.endedView = endedView
    }

    fun setOnClose(onClose: () -> Unit) = closeButton.onSingleClick(onClose)

    fun setLiveBadgeText(text: String) {
        liveBadge.text = text
    }

    fun updateProgressBarVisibility(isVisible: Boolean) {
        progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A null message hides the message.
     */
    fun updateErrorMessage(message: String?) {
        errorMessageTV.text = message
        errorMessageTV.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    fun updateEndedViewVisibility(isVisible: Boolean) {
        endedView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun updateViewersCount(count: Int) {
        // For example, a count of 3 shows "3 watching". The text is not made plural or singular,
        // so a count of 1 shows "1 watching".
        viewersCountTV.text = "$count watching"
    }
}

/**
 * The chat: messages, newest at the bottom, and a text field with a send button.
 */
class LivestreamCommentsView(context: Context) : _LinearLayout(context) {
    /**
     * Colours and styles are read from the shared artist config when the view is constructed.
     */
    private val config = ArtistConfig.shared.livestream.comments

    val recyclerView: RecyclerView
    val inputEditText: EditText
    private val sendButton: ImageButton
    /**
     * Stays null until setOnInputTextChanged is called, so edits made before that go to nobody.
     */
    private var onInputTextChanged: ((String) -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL
        recyclerView = recyclerView {
            // The last argument, true, reverses the layout: the item at position 0 is drawn at the
            // bottom edge, and the list starts scrolled there.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        }.lparams(matchParent, 0) { weight = 1f }

        lateinit var inputEditText: EditText
        lateinit var sendButton: ImageButton
        linearLayout {
            backgroundColor = config.inputField.backgroundColor.hexToColor()
            gravity = Gravity.CENTER_VERTICAL
            inputEditText = ankoView({ EditText(it) }, 0) {
                config.inputField.label.apply(this)
                setHintTextColor(config.inputField.placeholderColor.hexToColor())
                // Every change to the text, including one made by replaceInputTextValue, is passed
                // to onInputTextChanged. A null Editable is passed on as an empty string.
                doAfterTextChanged { onInputTextChanged?.invoke(it?.toString() ?: "") }
            }.lparams(0, wrapContent) {
                weight = 1f
                leftMargin = dip(16)
            }
            sendButton = imageButton {
                val button = config.inputField.sendButton
                setImageDrawable(DrawableBuilder.getImage(button.icon, button.iconColor))
                // The three backgrounds come from the config's normal, disabled and highlighted
                // colour pairs. This lets the button change its look when setSendButtonEnabled
                // turns it off.
                backgroundDrawable = DrawableBuilder.stateListDrawable(
                    { DrawableBuilder.createColorDrawable(button.backgroundColor.normal.hexToColor(), dip(20).toFloat(), button.borderColor.normal.hexToColor()) },
                    { DrawableBuilder.createColorDrawable(button.backgroundColor.disabled.hexToColor(), dip(20).toFloat(), button.borderColor.disabled.hexToColor()) },
                    { DrawableBuilder.createColorDrawable(button.backgroundColor.highlighted.hexToColor(), dip(20).toFloat(), button.borderColor.highlighted.hexToColor()) }
                )
            }.lparams(dip(40), dip(40)) { margin = dip(8) }
        }.lparams(matchParent, wrapContent)
        this.inputEditText = inputEditText
        this.sendButton = sendButton
    }

    fun setOnInputTextChanged(onChange: (String) -> Unit) {
        onInputTextChanged = onChange
    }

    fun setOnSend(onSend: () -> Unit) = sendButton.onSingleClick(onSend)

    fun setSendButtonEnabled(isEnabled: Boolean) {
        sendButton.isEnabled = isEnabled
    }

    fun setInputTextEnabled(isEnabled: Boolean) {
        inputEditText.isEnabled = isEnabled
    }

    /**
     * Puts value in place of the characters in range, or of the whole text when range is null.
     */
    fun replaceInputTextValue(value: String, range: IntRange?) {
        val text = inputEditText.text
        // The range is inclusive, while Editable.replace takes an exclusive end, hence range.last
        // + 1. Example: for the text "hi @jo" and the range 3..5, the value "@joe " replaces
        // "@jo", giving "hi @joe ".
        if (range == null) text.replace(0, text.length, value)
        else text.replace(range.first, range.last + 1, value)
        // The cursor goes just past the inserted value. In the example above that is 3 + 5 = 8,
        // the end of the text. With a null range it goes to value.length.
        inputEditText.setSelection((range?.first ?: 0) + value.length)
    }
}
