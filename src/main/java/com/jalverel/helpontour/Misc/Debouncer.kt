package com.jalverel.helpontour.Misc

import android.os.Handler
import android.os.Looper

/**
 * Runs only the last action given within delayMs, on the main thread.
 */
class Debouncer(private val delayMs: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var pendingAction: Runnable? = null

    fun debounceAction(action: () -> Unit) {
        pendingAction?.let { handler.removeCallbacks(it) }
        pendingAction = Runnable { action() }.also { handler.postDelayed(it, delayMs) }
    }
}
