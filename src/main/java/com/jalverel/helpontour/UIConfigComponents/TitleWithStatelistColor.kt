/*
 * Title style contract with font, font size and a StateListColor in place of a String colour.
 */
package com.jalverel.helpontour.UIConfigComponents

interface TitleWithStatelistColor {
    val font: Font
    val fontSize: Float
    val color: StateListColor

}
