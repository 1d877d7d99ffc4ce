/*
 * Same as LabelParams except that color is a StateListColor. apply passes it to the setupConfig
 * overload that takes this type.
 */
package com.jalverel.helpontour.UIConfigComponents

import android.widget.TextView
import com.jalverel.helpontour.Extensions.setupConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LabelWithStateListParams(
    val font: Font,
    @SerialName("font-size") val fontSize: Float,
    val color: StateListColor,
    val text: String? = null,
    @SerialName("line-height") val lineHeight: Int? = null
) {
    fun apply(textView: TextView) = textView.setupConfig(this)
}
