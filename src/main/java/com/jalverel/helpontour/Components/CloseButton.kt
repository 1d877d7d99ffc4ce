/*
 * Toolbar icon button that shows the "ic_close" image at 12 by 12 and sets its own view id.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import com.jalverel.helpontour.R

class CloseButton(context: Context) : ToolbarIconButton(context, "ic_close", 12, 12) {

    companion object {
        val id = R.id.close_button_id
    }

    init {
        id = Companion.id
    }
}
