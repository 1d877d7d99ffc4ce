package com.jalverel.helpontour.Components

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import org.jetbrains.anko._ScrollView

/**
 * A scroll view that only the code moves: every touch is refused, so the user cannot scroll it.
 */
class LockedScrollView(context: Context) : _ScrollView(context) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}
