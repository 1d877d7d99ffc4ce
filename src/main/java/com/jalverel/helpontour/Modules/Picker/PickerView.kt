/*
 * Stacks a 48dp "Cancel" row above a RecyclerView that takes the remaining height, all on the
 * shared primary background colour. The row is styled like a picker cell label and aligned to the
 * end. Tapping Cancel calls onCancel, which does nothing until the owner assigns it.
 */
package com.jalverel.helpontour.Modules.Picker

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.onSingleClick
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView

/**
 * A "Cancel" row above the list; the list scrolls vertically.
 */
class PickerView(context: Context) : _LinearLayout(context) {
    /**
     * Assigned once in init and writable only here; no adapter is set in this class.
     */
    var recyclerView: RecyclerView? = null
        private set
    var onCancel: () -> Unit = {}

    init {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()

        textView {
            setupConfig(ArtistConfig.shared.pickerScreen.cell.label)
            text = "Cancel"
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            onSingleClick { onCancel() }
        }.lparams(matchParent, dip(48)) {
            leftMargin = dip(16)
            rightMargin = dip(16)
        }

        recyclerView = ankoView({ RecyclerView(it) }, 0) {
            // The default LinearLayoutManager lays items out vertically and not reversed.
            layoutManager = LinearLayoutManager(context)
        }.lparams(matchParent, matchParent)
    }
}
