/*
 * Everything is built in init with Anko, so a cell is complete once constructed and has no methods
 * to change it afterwards.
 */
package com.jalverel.helpontour.Components

import android.annotation.SuppressLint
import android.content.Context
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar

/**
 * A list row with a centred spinner in the given colour.
 */
@SuppressLint("ViewConstructor")
class LoadingCell(context: Context, color: Int) : _RelativeLayout(context) {
    init {
        // RecyclerView.LayoutParams are set here so the cell can serve directly as an item view.
        // The row spans the full width and is 56dp tall.
        layoutParams = RecyclerView.LayoutParams(matchParent, dip(56))

        progressBar {
            // The tint colour comes from the constructor, so each cell is coloured by whoever
            // creates it.
            setIndeterminateIndicatorTint(color)
        }.lparams {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }
}
