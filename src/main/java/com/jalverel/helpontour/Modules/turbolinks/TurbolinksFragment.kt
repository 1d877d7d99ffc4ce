/*
 * Shows a web page through a Turbolinks session inside a navigation stack. create stores the link
 * in the arguments and wraps the adapter in a ProxyAdapter. onCreate hangs a reload action and a
 * title handler on that proxy, and onViewCreated binds the shared default session to this
 * activity, adapter and view before visiting the link. Each visit clears the title until the
 * completed-visit handler sets it from the page.
 */
package com.jalverel.helpontour.Modules.turbolinks

import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager

import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.basecamp.turbolinks.TurbolinksSession

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * Instances come from create(), which sets the adapter and link. The framework calls the public
 * constructor when it restores the fragment; the link comes back with the arguments, the adapter
 * does not.
 */
class TurbolinksFragment : NavigationChildFragment() {

    private var adapter: ProxyAdapter? = null

    private var turbolinksSession: TurbolinksSession? = null
    private var turbolinksView: TurbolinksFragmentView? = null

    private val linkArgumentId = "linkArgumentId"

    /**
     * This throws if the fragment has no arguments or the key is absent. The key must match the
     * literal written in create.
     */
    private val link get() =
        arguments!!.getString(linkArgumentId)!!

    companion object {

        fun create(link: String, adapter: HelpOnTourTurbolinksAdapter): TurbolinksFragment {
            val args = Bundle()
            args.putString("linkArgumentId", link)

            val fragment = TurbolinksFragment()
            fragment.arguments = args

            fragment.adapter = ProxyAdapter(adapter)

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter?.apply {
            // The session goes back to a cold boot, but the link is revisited only while a view
            // exists. Without a view, onViewCreated visits it later.
            forceReload = {
                turbolinksSession?.resetToColdBoot()

                if (view != null) {
                    openLink()
                }
            }
        }

        adapter?.apply {
            onVisitCompletedHandler = {
                val title = turbolinksSession?.webView?.title ?: ""
                updateTitle(if (Patterns.WEB_URL.matcher(title.lowercase()).matches()) "" else title)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
         turbolinksView = object : AnkoComponent<TurbolinksFragment> {
             override fun createView(ui: AnkoContext<TurbolinksFragment>) = with(ui) {
                 TurbolinksFragmentView(ctx)
             }
         }.createView(AnkoContext.create(inflater.context, this))
        return turbolinksView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSession()
        openLink()
    }

    private fun setupSession() {
        // After a restore the adapter is null, so no session is built here and the visit in
        // openLink is skipped.
        adapter?.let {
            turbolinksSession = TurbolinksSession.getDefault(activity)
                .activity(activity)
                .adapter(it)
                .view(turbolinksView!!.turbolinksView)

            CookieManager.getInstance().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // setAcceptThirdPartyCookies exists only from Lollipop onwards, hence the
                    // version check.
                    setAcceptThirdPartyCookies(turbolinksSession!!.webView, true)
                }
            }
        }
    }

    private fun openLink() {
        turbolinksSession?.visit(link)
        updateTitle("")
    }

    private fun updateTitle(title: String) {
        // The activity toolbar is updated directly only when navigationFragment yields no
        // fragment. navigationTitle is set in every case.
        if (navigationFragment?.get() == null) {
            (activity as? MainActivity)?.updateToolbarTitle(title)
        }

        navigationTitle = title
    }
}
