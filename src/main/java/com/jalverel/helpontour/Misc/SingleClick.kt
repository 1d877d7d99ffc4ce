package com.jalverel.helpontour.Misc

import android.os.SystemClock
import android.view.View

private const val singleClickInterval = 500L

/**
 * Sets a click listener that ignores taps coming within half a second of the last handled one.
 */
fun View.onSingleClick(action: () -> Unit) {
    var lastClickTime = -singleClickInterval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < singleClickInterval) return@setOnClickListener
        lastClickTime = now
        action()
    }
}
