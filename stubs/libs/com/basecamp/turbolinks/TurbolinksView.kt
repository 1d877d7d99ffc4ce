// A stand-in for the Turbolinks Android library's view, written for this app.
package com.basecamp.turbolinks

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

/** Holds the session's WebView while the session is bound to it. */
class TurbolinksView(context: Context) : FrameLayout(context) {
    internal fun attachWebView(webView: WebView) {
        if (webView.parent === this) return
        (webView.parent as? ViewGroup)?.removeView(webView)
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
