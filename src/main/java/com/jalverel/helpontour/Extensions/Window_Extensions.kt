/*
 * Edits the decor view's system UI flags: toggling just the light status bar bit, hiding bars in
 * sticky immersive mode, or clearing them.
 */
package com.jalverel.helpontour.Extensions

import android.view.View
import android.view.Window

/**
 * A light status bar draws dark icons; it needs API 23.
 */
fun Window.updateWindowStatusBarLightFlag(isLight: Boolean) {
    val flags = decorView.systemUiVisibility
    // Only the light status bar bit changes; any other flags already set are kept.
    decorView.systemUiVisibility = if (isLight) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

fun Window.setSystemUIVisibilityHidden() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

fun Window.resetSystemUIVisibilityFlags() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}
