/*
 * Extension functions add styling spans to a SpannableString: clickable links, bold, a typeface, a
 * text colour and extra line height. Each range form treats the IntRange's last value as the
 * exclusive end passed to setSpan, so a range built as start..start+length covers exactly those
 * characters. The substring form of addLink finds the text, builds that range and hands it to the
 * range form, which wraps createClickableSpan. New spans are added on top of existing ones, and
 * none are removed.
 */
package com.jalverel.helpontour.Misc

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LineHeightSpan
import android.text.style.StyleSpan
import android.view.View

fun SpannableString.addLink(
    substring: String,
    color: Int,
    typeface: Typeface? = null,
    underline: Boolean = true,
    startIndex: Int = 0,
    handler: () -> Unit = { }
): IntRange? {
    // The search starts at startIndex. A miss returns null and adds no span. Example: in "Tap
    // here", "here" is found at 4, giving range 4..8, which spans characters 4 to 7.
    val startOfSubstring = indexOf(substring, startIndex)
    if (startOfSubstring >= 0) {
        val range = IntRange(
            start = startOfSubstring,
            endInclusive = (startOfSubstring + substring.count())
        )
        addLink(range, color, typeface, underline, handler)
        // Passing this range's last value back as startIndex finds the next occurrence.
        return range
    }

    return null
}

fun SpannableString.addLink(
    range: IntRange,
    color: Int,
    typeface: Typeface? = null,
    underline: Boolean = true,
    handler: () -> Unit = { }
) {
    setSpan(
        createClickableSpan(color, typeface, underline, handler),
        range.first,
        range.last,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

fun SpannableString.addBold(range: IntRange) {
    setSpan(
        StyleSpan(Typeface.BOLD),
        range.start,
        range.endInclusive,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

fun SpannableString.setTypeface(typeface: Typeface?, range: IntRange? = null) {
    // With no range, the span covers the whole text, from 0 to length.
    val spanRange = range ?: IntRange(0, this.length)

    setSpan(
        CustomTypefaceSpan(typeface),
        spanRange.start,
        spanRange.endInclusive,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

fun SpannableString.setTextColor(color: Int, range: IntRange? = null) {
    // With no range, the colour covers the whole text, from 0 to length.
    val spanRange = range ?: IntRange(0, this.length)

    setSpan(
        ForegroundColorSpan(color),
        spanRange.start,
        spanRange.endInclusive,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

fun SpannableString.setLineHeightExtra(extra: Int) {
    setSpan(
        LineHeightSpan { _, _, _, _, _, fontMetricsInt ->
            fontMetricsInt.bottom        += extra / 2
            fontMetricsInt.descent       += extra / 2
            fontMetricsInt.top           -= extra / 2
            fontMetricsInt.ascent        -= extra / 2
        },
        0,
        length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
}

private fun createClickableSpan(color: Int, typeface: Typeface? = null, underline: Boolean = true,  handler: () -> Unit = { }): ClickableSpan {
    return object: ClickableSpan() {
        override fun onClick(widget: View) {
            handler()
        }

        override fun updateDrawState(ds: TextPaint) {
            // super applies the default link colour and underline, and the lines below override
            // them. When no typeface is given, the paint keeps its current one.
            super.updateDrawState(ds)
            ds.color = color

            if (typeface != null) {
                ds.typeface = typeface
            }

            ds.isUnderlineText = underline
        }
    }
}
