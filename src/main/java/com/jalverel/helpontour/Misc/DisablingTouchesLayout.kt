/*
 * A relative layout that intercepts every touch event while isTouchesEnabled is false, so its
 * children receive no touches.
 */
package com.jalverel.helpontour.Misc

import android.content.Context
import android.view.MotionEvent

import org.jetbrains.anko._RelativeLayout

class DisablingTouchesLayout(context: Context) : _RelativeLayout(context) {
    var isTouchesEnabled = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean =
        if (isTouchesEnabled) super.onInterceptTouchEvent(ev)
        else true
}
