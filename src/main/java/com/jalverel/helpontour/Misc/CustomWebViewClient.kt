/*
 * Relays page start, page finish and link loading to closures that owners assign; each override
 * calls the superclass first, then the closure if one is set.
 */
package com.jalverel.helpontour.Misc

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Forwards the page callbacks to the optional closures; without shouldOverrideUrlLoading the web
 * view loads every link itself.
 */
class CustomWebViewClient : WebViewClient() {
    var onPageStarted: (() -> Unit)? = null
    var onPageFinished: (() -> Unit)? = null
    var shouldOverrideUrlLoading: ((Uri) -> Boolean)? = null

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        onPageStarted?.invoke()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageFinished?.invoke()
    }

    /**
     * A null request or URL also yields false; a closure returning true stops the web view from
     * loading that URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        request?.url?.let { shouldOverrideUrlLoading?.invoke(it) } ?: false
}
