/*
 * Tints the indeterminate spinner: before Lollipop it wraps the drawable with DrawableCompat,
 * tints it and unwraps it back; from Lollipop on it applies an SRC_IN colour filter.
 */
package com.jalverel.helpontour.Extensions

import android.graphics.PorterDuff
import android.os.Build
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun ProgressBar.setIndeterminateIndicatorTint(@ColorInt color: Int) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        val drawable = DrawableCompat.wrap(indeterminateDrawable)
        DrawableCompat.setTint(drawable, color)
        setIndeterminateDrawable(DrawableCompat.unwrap(drawable))
    } else {
        indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
