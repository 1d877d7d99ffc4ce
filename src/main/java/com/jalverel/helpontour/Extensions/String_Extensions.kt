package com.jalverel.helpontour.Extensions

import android.graphics.Color

/**
 * Parses #RRGGBB or #AARRGGBB.
 */
fun String.hexToColor(): Int = Color.parseColor(this)

/**
 * Removes every trailing character that occurs in chars, e.g. "a//".trimEnd("/") gives "a".
 */
fun String.trimEnd(chars: String): String = trimEnd(*chars.toCharArray())
