// A stand-in for Anko (the Kotlin view DSL), written for this app: only the members the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

/**
 * Gives Android views a builder DSL. Each builder creates its view from the parent's context, runs
 * the init block and adds the view to the parent. The underscore layout classes add lparams for
 * their children. The extension properties map onto Android setters, and several of them are
 * write-only, with getters that throw.
 */
const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
val Context.clipboardManager: ClipboardManager
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

/** Where a component builds its view: a Context, the owner, and what becomes of the root view added to it. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) = throw UnsupportedOperationException()
    override fun removeView(view: View) = throw UnsupportedOperationException()

    companion object {
        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)
    }
}

/** With setContentView, the root view added becomes the activity's content. */
private class AnkoContextImpl<T>(override val ctx: Context, override val owner: T, private val setContentView: Boolean) : AnkoContext<T> {
    /**
     * This stub does not keep the root view and does not reject a second one. It also casts ctx
     * straight to Activity, so a context that is not an Activity fails with ClassCastException.
     * Anko's AnkoContextImpl stores the root as its view property and throws when a second root is
     * added. For a ContextWrapper it walks to the base context, and it fails with
     * IllegalStateException only when no Activity is found.
     */
    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (setContentView && view != null) (ctx as Activity).setContentView(view)
    }
}

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContextImpl(activity, activity, true))

// Views

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView(::View, 0, init)
inline fun ViewManager.textView(init: TextView.() -> Unit = {}): TextView = ankoView(::TextView, 0, init)
inline fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView, 0) { setText(text); init() }
inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView(::ImageView, 0, init)
inline fun ViewManager.imageButton(init: ImageButton.() -> Unit = {}): ImageButton = ankoView(::ImageButton, 0, init)
inline fun ViewManager.checkBox(init: CheckBox.() -> Unit = {}): CheckBox = ankoView(::CheckBox, 0, init)
inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = ankoView(::ProgressBar, 0, init)
inline fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = ankoView(::WebView, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit = {}): _RelativeLayout = ankoView(::_RelativeLayout, 0, init)
inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout = ankoView(::_LinearLayout, 0, init)
inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit = {}): _LinearLayout =
    ankoView(::_LinearLayout, 0) { orientation = LinearLayout.VERTICAL; init() }
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit = {}): _FrameLayout = ankoView(::_FrameLayout, 0, init)
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit = {}): _ScrollView = ankoView(::_ScrollView, 0, init)
inline fun ViewManager.horizontalScrollView(init: _HorizontalScrollView.() -> Unit = {}): _HorizontalScrollView =
    ankoView(::_HorizontalScrollView, 0, init)

// Layouts whose children place themselves with lparams(width, height) { ... }

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _HorizontalScrollView(ctx: Context) : HorizontalScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

// RelativeLayout rules

fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
fun RelativeLayout.LayoutParams.centerHorizontally() = addRule(RelativeLayout.CENTER_HORIZONTAL)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, view.id)
fun RelativeLayout.LayoutParams.above(id: Int) = addRule(RelativeLayout.ABOVE, id)
fun RelativeLayout.LayoutParams.rightOf(view: View) = addRule(RelativeLayout.RIGHT_OF, view.id)
fun RelativeLayout.LayoutParams.rightOf(id: Int) = addRule(RelativeLayout.RIGHT_OF, id)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = throw UnsupportedOperationException("'margin' has no getter")
    set(v) = setMargins(v, v, v, v)

// Property-style setters

var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("'backgroundColor' has no getter")
    set(v) = setBackgroundColor(v)
var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("'backgroundColorResource' has no getter")
    set(v) = setBackgroundColor(context.getColor(v))
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("'backgroundResource' has no getter")
    set(v) = setBackgroundResource(v)
var View.backgroundDrawable: Drawable?
    get() = background
    set(v) { background = v }

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("'textColorResource' has no getter")
    set(v) = setTextColor(context.getColor(v))
var TextView.singleLine: Boolean
    get() = throw UnsupportedOperationException("'singleLine' has no getter")
    set(v) = setSingleLine(v)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("'imageResource' has no getter")
    set(v) = setImageResource(v)
var ImageView.imageDrawable: Drawable?
    get() = drawable
    set(v) = setImageDrawable(v)

var View.padding: Int
    get() = throw UnsupportedOperationException("'padding' has no getter")
    set(v) = setPadding(v, v, v, v)
var View.horizontalPadding: Int
    get() = throw UnsupportedOperationException("'horizontalPadding' has no getter")
    set(v) = setPadding(v, paddingTop, v, paddingBottom)
var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)
var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)
var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)
var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)
