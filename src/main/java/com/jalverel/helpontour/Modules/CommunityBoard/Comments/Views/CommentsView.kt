/*
 * Lays out the comments screen in a relative layout coloured from the shared communityBoardChat
 * config. The input is pinned to the bottom, the list and the hidden mention picker both fill the
 * space above it, and a hidden spinner is centred over everything. The picker is added after the
 * list, so when shown it draws on top of it. Callers reach the list, input and picker through the
 * public fields, and toggle the spinner and keyboard through the methods.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker.MentionPicker
import com.jalverel.helpontour.Utils

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.above
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.wrapContent

/**
 * The comments screen: the list (newest comment at position 0, next to the input), the mention
 * picker over it, the input at the bottom.
 */
class CommentsView(context: Context) : _RelativeLayout(context) {
    val recyclerView: RecyclerView
    val inputView: CommentsInputView
    val mentionPicker: MentionPicker
    private val progressBar: ProgressBar

    init {
        val config = ArtistConfig.shared.communityBoardChat
        backgroundColor = config.backgroundColor.hexToColor()

        // Built first and given a generated id, because the list and picker below are positioned
        // with above(inputView.id), which needs that id.
        inputView = ankoView({ CommentsInputView(it, config.inputField) }, 0) {
            id = View.generateViewId()
        }.lparams(matchParent, wrapContent) {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }

        recyclerView = recyclerView {
            // The third argument reverses the layout, so item 0 is drawn at the bottom edge and
            // the list grows upward from there.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        }.lparams(matchParent, matchParent) {
            above(inputView.id)
        }

        mentionPicker = ankoView({ MentionPicker(it, config.inputField.usernamePicker) }, 0) {
            visibility = View.GONE
        }.lparams(matchParent, matchParent) {
            above(inputView.id)
        }

        // Added last, so it draws over the list and the picker.
        progressBar = progressBar {
            setIndeterminateIndicatorTint(config.infoLabel.color.hexToColor())
            visibility = View.GONE
        }.lparams {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    fun setProgressBarVisible(isVisible: Boolean) {
        progressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Focus is requested before the input method is asked to show the keyboard for the field;
     * flags 0 means no special show mode.
     */
    fun setFocusToInputView() {
        inputView.inputEditText.requestFocus()
        context.inputMethodManager.showSoftInput(inputView.inputEditText, 0)
    }

    /**
     * Hides the keyboard while the field still holds focus, then clears the focus.
     */
    fun resignFocus() {
        Utils.hideKeyboard(context, inputView.inputEditText)
        inputView.inputEditText.clearFocus()
    }
}
