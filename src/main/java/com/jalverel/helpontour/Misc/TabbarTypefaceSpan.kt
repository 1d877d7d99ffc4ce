/*
 * A span that applies one given Typeface when both drawing and measuring, so tab text is measured
 * with the same font it is drawn in. The family string is used only by the TypefaceSpan
 * constructor.
 */
package com.jalverel.helpontour.Misc

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class TabbarTypefaceSpan(family: String, private val newType: Typeface): TypefaceSpan(family) {
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle = paint.typeface?.style ?: 0
        // Style bits that the old font had but the new one lacks are faked. Example: an old
        // BOLD_ITALIC font with a new BOLD font leaves ITALIC, so the text is skewed.
        val fakeStyle = oldStyle and tf.style.inv()

        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fakeStyle and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = tf
    }
}
