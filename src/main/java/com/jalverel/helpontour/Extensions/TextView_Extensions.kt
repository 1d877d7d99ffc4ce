/*
 * Applies label styling from the UI config to a TextView: typeface, size, colour and optional
 * text. The second overload sets a colour state list instead of one colour.
 */
package com.jalverel.helpontour.Extensions

import android.widget.TextView
import com.jalverel.helpontour.UIConfigComponents.LabelParams
import com.jalverel.helpontour.UIConfigComponents.LabelWithStateListParams
import com.jalverel.helpontour.UIConfigComponents.toColorStateList
import com.jalverel.helpontour.UIConfigComponents.toTypeface
import com.jalverel.helpontour.toDipFloat
import org.jetbrains.anko.textColor

fun TextView.setupConfig(config: LabelParams) {
    typeface = config.font.toTypeface()
    textSize = config.fontSize
    textColor = config.color.hexToColor()
    config.text?.let { text = it }
    // Line height becomes extra spacing beyond the font size; e.g. lineHeight 20 with fontSize 14
    // adds 6, converted by toDipFloat, with multiplier 1.
    config.lineHeight?.let { configLineHeight ->
        setLineSpacing((configLineHeight - config.fontSize).toDipFloat(), 1f)
    }

}

fun TextView.setupConfig(config: LabelWithStateListParams) {
    typeface = config.font.toTypeface()
    textSize = config.fontSize
    setTextColor(config.color.toColorStateList())
    config.text?.let { text = it }
    config.lineHeight?.let { configLineHeight ->
        setLineSpacing((configLineHeight - config.fontSize).toDipFloat(), 1f)
    }
}
