/*
 * Holds normal, highlighted and disabled hex colors from config and builds an Android
 * ColorStateList, where the first matching state set wins, so pressed beats disabled and the empty
 * set is the fallback.
 */
package com.jalverel.helpontour.UIConfigComponents

import android.content.res.ColorStateList
import com.jalverel.helpontour.Extensions.hexToColor
import kotlinx.serialization.Serializable

/**
 * The strings are parsed with hexToColor on each toColorStateList call.
 */
@Serializable
class StateListColor(val  normal: String, val highlighted: String, val disabled: String)

/**
 * Pressed or selected views take highlighted, disabled ones disabled, and the rest normal.
 */
fun StateListColor.toColorStateList() = ColorStateList(
    arrayOf(
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf()
    ),
    intArrayOf(highlighted.hexToColor(), highlighted.hexToColor(), disabled.hexToColor(), normal.hexToColor())
)
