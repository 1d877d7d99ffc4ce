package com.jalverel.helpontour.Extensions

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.jalverel.helpontour.App

/**
 * Resolves a colour resource id to its colour.
 */
fun Int.toColor(): Int = ContextCompat.getColor(App.context, this)

@JvmName("toColorOf")
fun toColor(colorResource: Int): Int = colorResource.toColor()

/**
 * Replaces the alpha of this colour, e.g. 0.6f gives alpha 153.
 */
fun Int.withAlphaFloat(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).toInt())
