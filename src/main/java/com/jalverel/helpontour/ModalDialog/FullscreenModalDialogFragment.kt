package com.jalverel.helpontour.ModalDialog

import android.os.Bundle
import com.jalverel.helpontour.R

/**
 * The same modal, drawn over the whole screen with the app theme instead of as a floating dialog.
 */
class FullscreenModalDialogFragment : ModalDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }
}
