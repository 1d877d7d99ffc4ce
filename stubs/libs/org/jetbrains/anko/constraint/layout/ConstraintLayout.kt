// A stand-in for Anko's ConstraintLayout DSL (on androidx here), written for this app.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/**
 * Adds ConstraintLayout to the view DSL; lparams runs init on new ConstraintLayout params and
 * validates them before setting them on the child.
 */
open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: ConstraintLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = ConstraintLayout.LayoutParams(width, height).apply(init).apply { validate() }
        return this
    }
}

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit = {}): _ConstraintLayout = ankoView(::_ConstraintLayout, 0, init)
