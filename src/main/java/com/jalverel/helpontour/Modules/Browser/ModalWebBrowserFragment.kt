package com.jalverel.helpontour.Modules.Browser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalverel.helpontour.Components.BackButton
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Misc.HelpOnTourToolbar
import com.jalverel.helpontour.Misc.ToolbarManager
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Shows a page in a WebBrowserView under a toolbar with the title, a Close button and, while the
 * page has history, a Back button. A blank title is replaced by the page's own title.
 */
class ModalWebBrowserFragment : Fragment() {

    /**
     * Callers set it either as onClose = {} or with setOnClose {}.
     */
    @set:JvmName("assignOnClose")
    var onClose: () -> Unit = {}

    fun setOnClose(onClose: () -> Unit) {
        this.onClose = onClose
    }

    fun setup(url: String, titleText: String?) {
        arguments = Bundle().apply {
            putString(kUrlArgument, url)
            putString(kTitleArgument, titleText)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val url = requireArguments().getString(kUrlArgument) ?: ""
        val title = requireArguments().getString(kTitleArgument)

        lateinit var toolbarManager: ToolbarManager
        lateinit var browserView: WebBrowserView
        val view = AnkoContext.create(context, this, false).verticalLayout {
            val toolbar = HelpOnTourToolbar(context).also { addView(it) }.lparams(matchParent, wrapContent)
            toolbarManager = ToolbarManager(context, toolbar)
            browserView = ankoView({ WebBrowserView(url, it) }, 0) {}.lparams(matchParent, matchParent)
        }

        toolbarManager.setTitle(title ?: "")
        toolbarManager.setRightIcon(CloseButton(context)) { onClose() }
        toolbarManager.setLeftIcon(null)
        browserView.onBackButtonVisibilityChanged = {
            if (browserView.backButtonVisibile) {
                toolbarManager.setLeftIcon(BackButton(context)) { browserView.goBack() }
            } else {
                toolbarManager.setLeftIcon(null)
            }
        }
        browserView.onPageFinished = { pageTitle ->
            if (title.isNullOrBlank()) toolbarManager.setTitle(pageTitle ?: "")
        }
        // The browser view loads nothing until it is told to.
        browserView.reload()
        return view
    }

    companion object {
        private const val kUrlArgument = "kUrlArgument"
        private const val kTitleArgument = "kTitleArgument"
    }
}
