/*
 * RelativeLayout built in code that fills itself with a WebView and adds a centered progress
 * spinner after it, so the spinner is drawn on top. Both views are exposed so the fragment can
 * load pages and show or hide the spinner.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.webView

class WebViewFragmentView(context: Context) : _RelativeLayout(context) {

    val webView: WebView
    val progressBar: ProgressBar

    init {

        webView = webView {}.lparams(width = matchParent, height = matchParent)

        progressBar = progressBar {
            // indeterminateTintList exists only from API 21, so older devices keep the default
            // spinner color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                indeterminateTintList = ColorStateList.valueOf(R.color.colorPrimary_0_6.toColor())
            }
        }.lparams {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }
}
