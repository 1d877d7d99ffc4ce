// A stand-in for the Turbolinks Android library's session, written for this app: a WebView that loads each visit.
package com.basecamp.turbolinks

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * A visit fetches the page (with the WebView's cookies, so the status code is known), then shows
 * it in the WebView. Links followed inside the page are not loaded here: they are proposed to the
 * adapter, which decides where they open.
 */
class TurbolinksSession private constructor(private val appContext: Context) {
    val webView: WebView = WebView(appContext)

    private var activity: Activity? = null
    private var adapter: TurbolinksAdapter? = null
    private var call: Call? = null

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                adapter?.visitProposedToLocationWithAction(request.url.toString(), "advance")
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                adapter?.onPageFinished()
                adapter?.visitCompleted()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) adapter?.onReceivedError(error.errorCode)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                if (request.isForMainFrame) adapter?.requestFailedWithStatusCode(errorResponse.statusCode)
            }
        }
    }

    fun activity(activity: Activity?): TurbolinksSession = apply { this.activity = activity }

    fun adapter(adapter: TurbolinksAdapter): TurbolinksSession = apply { this.adapter = adapter }

    fun view(view: TurbolinksView): TurbolinksSession = apply { view.attachWebView(webView) }

    fun visit(location: String) {
        call?.cancel()
        val cookies = CookieManager.getInstance()
        val request = Request.Builder().url(location)
            .apply { cookies.getCookie(location)?.let { header("Cookie", it) } }
            .build()
        call = client.newCall(request).apply {
            enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!call.isCanceled) onMain(call) { adapter?.onReceivedError(WebViewClient.ERROR_CONNECT) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val url = response.request().url().toString()
                    val html = response.body()?.string().orEmpty()
                    val code = response.code()
                    val setCookies = response.headers("Set-Cookie")
                    onMain(call) {
                        setCookies.forEach { cookies.setCookie(url, it) }
                        if (code >= 400) {
                            adapter?.requestFailedWithStatusCode(code)
                        } else {
                            webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", url)
                        }
                    }
                }
            })
        }
    }

    /** Every visit here loads the whole page, so a cold boot only drops the visit under way and the history. */
    fun resetToColdBoot() {
        call?.cancel()
        call = null
        webView.clearHistory()
    }

    private fun onMain(call: Call, block: () -> Unit) {
        activity?.runOnUiThread { if (this.call === call) block() }
    }

    companion object {
        private val client = OkHttpClient()
        private var default: TurbolinksSession? = null

        /** One session per application, made on first use. */
        fun getDefault(context: Context?): TurbolinksSession {
            val appContext = context!!.applicationContext
            return default?.takeIf { it.appContext === appContext }
                ?: TurbolinksSession(appContext).also { default = it }
        }
    }
}
