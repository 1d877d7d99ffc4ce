/*
 * Fragment that shows a web page in a WebView and drives the host MainActivity's toolbar around
 * it. onCreate copies the title, subtitle and URL from the arguments. onCreateView then sets up
 * the toolbar, builds WebViewFragmentView, hooks the client's page callbacks to the spinner and
 * the back icon, and loads the URL. A back icon is shown only while the WebView reports history it
 * can go back to.
 */
package com.jalverel.helpontour.Components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.CustomWebViewClient
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

open class WebViewFragment: Fragment() {

    /**
     * Its onPageStarted and onPageFinished handlers are reassigned in each onCreateView, so they
     * act on the most recently created view.
     */
    val client = CustomWebViewClient()

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    protected var navbarTitle: String? = null
    protected var navbarSubtitle: String? = null
    protected var link: String? = null

    /**
     * Keys for the arguments Bundle, and every value is read back as a String.
     */
    companion object {
        const val kTitleArgument = "kTitleArgument"
        const val kSubtitleArgument = "kSubtitleArgument"
        const val kLinkArgument = "kLinkArgument"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each field is set only when its key holds a non-null string, so a missing key leaves the
        // field null on a fresh instance.
        if (arguments?.getString(kTitleArgument) != null) {
            this.navbarTitle = arguments?.getString(kTitleArgument)
        }

        if (arguments?.getString(kSubtitleArgument) != null) {
            this.navbarSubtitle = arguments?.getString(kSubtitleArgument)
        }

        if (arguments?.getString(kLinkArgument) != null) {
            this.link = arguments?.getString(kLinkArgument)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // This is an unchecked cast, so any host other than MainActivity throws ClassCastException
        // here.
        val mainActivity = activity as MainActivity
        mainActivity.resetToolbarState()
        mainActivity.toolbarManager?.setToolbarVisible(true)
        mainActivity.setTitle(this.navbarTitle, this.navbarSubtitle)

        // Refresh reloads the original link, not the page currently shown, and does nothing when
        // no link was given.
        mainActivity.setToolbarRightIcon(RefreshButton(context!!)) {
            this.link?.let {
                this.webView?.loadUrl(it)
            }
        }

        mainActivity.setBottomNavigationViewVisible(true)

        val component = object : AnkoComponent<WebViewFragment> {
            override fun createView(ui: AnkoContext<WebViewFragment>): WebViewFragmentView {
                return ui.ankoView({ WebViewFragmentView(it) }, theme = 0) {}
            }
        }
        val view = component.createView(AnkoContext.create(inflater.context, this, false))
        webView = view.webView
        progressBar = view.progressBar

        // Back visibility is checked again on both start and finish because history changes as
        // pages load.
        client.onPageStarted = {
            progressBar?.visibility = View.VISIBLE
            updateBackButtonVisibility()
        }
        client.onPageFinished = {
            progressBar?.visibility = View.GONE
            updateBackButtonVisibility()
        }
        // The client and settings are applied before loadUrl so that the first load already uses
        // them.
        webView?.webViewClient = client
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.domStorageEnabled = true
        this.link?.let {
            webView?.loadUrl(it)
        }
        return view
    }

    private fun updateBackButtonVisibility() {
        val canGoBack = webView?.canGoBack() ?: false
        // The safe cast means no toolbar change happens when no MainActivity is attached.
        val mainActivity = activity as? MainActivity
        if (canGoBack) {
            mainActivity?.setToolbarLeftIcon(BackButton(context!!)) {
                webView?.goBack()
            }
        } else {
            mainActivity?.setToolbarLeftIcon(null)
        }
    }
}
