/*
 * A frame layout that clips its children to a rectangle with rounded corners, using one radius for
 * both top corners and another for both bottom corners. onSizeChanged rebuilds the clip path from
 * the current radii, and drawChild clips each child to that path. Because of this, a radius
 * changed after the last size change only takes effect at the next one.
 */
package com.jalverel.helpontour.Misc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import org.jetbrains.anko._FrameLayout

class RoundedFrameLayout : _FrameLayout {

    constructor(context: Context) : super(context) {
        this.initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context) {
        this.initView(attrs)
    }

    private var mPath: Path? = null
    private var mRect: RectF? = null

    private var topRadius: Float = 0f
    private var bottomRadius: Float = 0f

    private fun initView(attrs: AttributeSet?) {
        mPath = Path()
        mRect = RectF()

        setWillNotDraw(false)
    }

    fun setCornerRadius(cornerRadius: Float) {
        topRadius = cornerRadius
        bottomRadius = cornerRadius
    }

    fun setTopCornerRadius(cornerRadius: Float) {
        topRadius = cornerRadius
    }

    fun setBottomCornerRadius(cornerRadius: Float) {
        bottomRadius = cornerRadius
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val rect = mRect ?: return
        val mPath = mPath!!

        mPath.reset()

        rect.set(0f, 0f, w.toFloat(), h.toFloat())

        // The array holds an x and y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left. The first four values therefore round the top corners and the
        // last four the bottom corners.
        mPath.addRoundRect(rect, floatArrayOf(
                topRadius,topRadius,topRadius,topRadius,
                bottomRadius,bottomRadius,bottomRadius,bottomRadius), Path.Direction.CCW)
        mPath.close()
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // Saving before the clip and restoring afterwards limits the clip to this child, so it
        // does not carry over to later drawing on the canvas.
        val checkpoint = canvas.save()

        canvas.clipPath(mPath!!)
        val returnValue = super.drawChild(canvas, child, drawingTime)

        canvas.restoreToCount(checkpoint)

        return returnValue
    }

}
