/*
 * Shows a web page full-screen in a white relative layout, with a centered, tinted spinner above
 * it, and reports navigation state to its owner. The init block builds the WebView and attaches a
 * client whose page-start and page-finish hooks recompute whether back navigation is possible and
 * then fire onBackButtonVisibilityChanged. When a page finishes, the spinner is hidden and
 * onPageFinished receives the page title. Nothing is loaded until reload() is called, so the owner
 * calls it once to show url.
 */
package com.jalverel.helpontour.Modules.Browser

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.Misc.CustomWebViewClient
import com.jalverel.helpontour.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class WebBrowserView(private val url: String, context: Context) : _RelativeLayout(context)
{
    //Outputs
    var backButtonVisibile: Boolean = false
        private set

    //Callbacks
    var onBackButtonVisibilityChanged: (() -> Unit) = {}
    var onPageFinished: ((String?) -> Unit) = {}

    //Views
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null

    init
    {
        backgroundColorResource = R.color.white
        // The WebView is added before the progress bar, so the bar is drawn on top of it.
        webView = webView {
            webViewClient = createWebClient()
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.domStorageEnabled = true

            layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent)
        }

        progressBar = progressBar {
            setIndeterminateIndicatorTint(R.color.colorPrimary_0_6.toColor())
        }.lparams(wrapContent, wrapContent) {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    //Public Functions
    fun reload()
    {
        webView?.loadUrl(url)

    }

    fun goBack()
    {
        webView?.goBack()
    }


    private fun createWebClient(): CustomWebViewClient
    {
        val client = CustomWebViewClient()
        client.onPageFinished = {
            progressBar?.visibility = View.GONE
            updateBackButtonVisibility()
            onPageFinished(webView?.title)
        }

        client.onPageStarted = {
            updateBackButtonVisibility()
        }

        return client
    }

    private fun updateBackButtonVisibility()
    {
        // A null WebView does not compare equal to true, so backButtonVisibile becomes false in
        // that case.
        backButtonVisibile = webView?.canGoBack() == true
        onBackButtonVisibilityChanged()
    }
}
