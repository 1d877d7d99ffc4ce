/*
 * Title with an integer line height, from which lineSpacingExtra subtracts the font size.
 */
package com.jalverel.helpontour.UIConfigComponents

interface TitleWithLineHeight: Title {
    val lineHeight: Int
}
