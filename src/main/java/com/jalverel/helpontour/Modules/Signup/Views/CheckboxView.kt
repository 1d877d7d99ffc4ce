/*
 * A horizontal row that pairs a checkbox, centred in a 32dp square, with a text label whose links
 * respond to taps, all coloured with textColor. Call setText first and addLink afterwards, because
 * addLink needs the label to hold a SpannableString. Any change in the checkbox's state calls
 * onCheckboxCheckedChange.
 */
package com.jalverel.helpontour.Modules.Signup.Views

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.Misc.Font
import com.jalverel.helpontour.Misc.addLink
import com.jalverel.helpontour.R
import org.jetbrains.anko.*
import org.jetbrains.anko._LinearLayout

class CheckboxView(context: Context, private val textColor: Int) : _LinearLayout(context) {

    /**
     * Defaults the colour to the white resource.
     */
    constructor(context: Context) : this(context, toColor(R.color.white))

    private var checkbox : CheckBox? = null
    private var textView : TextView? = null

    var onCheckboxCheckedChange : () -> Unit = {}

    val isCheckBoxChecked: Boolean
        get() {
            // Falls back to false if the checkbox reference is null.
            return checkbox?.isChecked ?: false
        }

    fun setCheckBoxChecked(value: Boolean){
        checkbox?.isChecked = value
    }

    init {
        apply{
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                leftPadding = dip(20)
                rightPadding = dip(20)
            }
        }

        gravity = Gravity.TOP
        linearLayout{
            gravity = Gravity.CENTER
            checkbox = checkBox{
                alpha = 1.0f
                // buttonTintList exists only from API 21, so older devices keep the default
                // checkbox tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    buttonTintList =  ColorStateList.valueOf(textColor)
                }
                // Fires on any change in state, so setCheckBoxChecked also triggers the callback.
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckboxCheckedChange()
                }
            }.lparams(wrapContent, wrapContent) { gravity = Gravity.CENTER }
            // Sizes the inner layout itself to a 32dp square around the centred checkbox.
            layoutParams = LinearLayout.LayoutParams(dip(32), dip(32))

        }
        textView = textView{
            text = ""
            typeface = Font.regularTF()
            textSize = 16.0f
            setTextColor(textColor)
            // Without this movement method, click spans added by addLink would not react to taps.
            movementMethod = LinkMovementMethod.getInstance()
            setLinkTextColor(textColor)
        }.lparams(wrapContent, wrapContent) { topMargin = dip(4) }
    }

    fun setText(string: String) {
        textView?.run {
            // Wrapping the string in a SpannableString is what lets addLink add spans to it later.
            text = SpannableString(string)
        }
    }

    fun addLink(text: String, startIndex: Int = 0, handler: () -> Unit): IntRange? {
        // Returns null unless the label's text is a SpannableString, for example when setText has
        // not been called.
        val spannable = (textView?.text as? SpannableString) ?: return null
        val result = spannable.addLink(text, textColor, startIndex = startIndex, handler = handler)
        // Assigns the changed spannable again so the view redraws with the new link.
        textView?.text = spannable
        return result
    }

}
