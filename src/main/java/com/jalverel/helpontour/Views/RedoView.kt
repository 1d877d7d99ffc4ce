/*
 * A full-size relative layout that shows one icon centred inside it, built as a state list from
 * DrawableBuilder's undo and redo drawables.
 */
package com.jalverel.helpontour.Views

import android.content.Context
import android.widget.RelativeLayout

import com.jalverel.helpontour.Misc.DrawableBuilder

import org.jetbrains.anko.imageDrawable
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._RelativeLayout

class RedoView(context: Context) : _RelativeLayout(context) {
    init {
        layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)

        // The drawables are passed as lambdas with null in the middle slot; which view state
        // selects each one is decided inside stateListDrawable.
        val icon = DrawableBuilder.stateListDrawable(
            { DrawableBuilder.undoDrawable() },
            null,
            { DrawableBuilder.redoDrawable() }
        )

        imageView {
            imageDrawable = icon
        }.lparams {
            // Centring plus wrap-content size keeps the icon at its own size in the middle of the
            // full-size layout.
            addRule(RelativeLayout.CENTER_IN_PARENT)
            width = wrapContent
            height = wrapContent
        }
    }
}
