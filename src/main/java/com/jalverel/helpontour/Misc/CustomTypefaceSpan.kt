package com.jalverel.helpontour.Misc

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.graphics.Typeface

/**
 * Applies the typeface to the spanned text; a null typeface leaves the paint as it is.
 */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {
    override fun updateDrawState(ds: TextPaint) {
        typeface?.let { ds.typeface = it }
    }

    override fun updateMeasureState(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }
}
