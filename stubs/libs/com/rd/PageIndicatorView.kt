// A stand-in for PageIndicatorView (com.rd), written for this app: a row of dots, the selected one in its own colour.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * Draws static dots and has no ViewPager binding, unlike the real view, which animates the move
 * from one selected dot to the next.
 */
class PageIndicatorView(context: Context) : View(context) {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dotPadding = 8

    var count = 3
        set(value) { field = value; requestLayout(); invalidate() }
    var selection = 0
        set(value) { field = value; invalidate() }
    /** The dot radius, in dp. */
    var radius = 6
        set(value) { field = value; requestLayout(); invalidate() }
    var selectedColor = Color.WHITE
        set(value) { field = value; invalidate() }
    var unselectedColor = Color.GRAY
        set(value) { field = value; invalidate() }

    /** The space between two dots, in dp. */
    fun setPadding(padding: Int) {
        dotPadding = padding
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val diameter = 2 * radius * density
        val width = count * diameter + (count - 1).coerceAtLeast(0) * dotPadding * density
        setMeasuredDimension(
            resolveSize(width.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(diameter.toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val r = radius * density
        val step = 2 * r + dotPadding * density
        for (i in 0 until count) {
            paint.color = if (i == selection) selectedColor else unselectedColor
            canvas.drawCircle(paddingLeft + r + i * step, paddingTop + r, r, paint)
        }
    }
}
