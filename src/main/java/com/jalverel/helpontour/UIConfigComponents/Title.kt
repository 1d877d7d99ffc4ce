package com.jalverel.helpontour.UIConfigComponents

/**
 * fontSize goes straight into TextView.textSize (sp); color is a hex string.
 */
interface Title {
    val fontSize: Float
    val font: Font
    val color: String
}
