/*
 * An edit text that passes selection changes and text changes to optional callbacks, each after
 * the platform handler has run.
 */
package com.jalverel.helpontour.Misc

import android.content.Context

import androidx.appcompat.widget.AppCompatEditText

class EditTextWithListeners(context: Context): AppCompatEditText(context) {
    var textChangedCallback: ((Int, Int) -> Unit)? = null
    var selectionChangedCallback: ((Int, Int) -> Unit)? = null

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        selectionChangedCallback?.invoke(selStart, selEnd)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Only the start of the change and the number of characters inserted are passed, so
        // pasting "ab" at index 5 gives (5, 2).
        textChangedCallback?.invoke(start, lengthAfter)
    }
}
