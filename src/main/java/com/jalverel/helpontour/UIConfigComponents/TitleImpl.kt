/*
 * Serializable concrete Title that decodes the font, the color and a font size read from the
 * hyphenated font-size key.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TitleImpl(
        override val font: Font,
        @SerialName("font-size") override val fontSize: Float,
        override val color: String
): Title
