/*
 * Turns a push notification bundle into a DeepLink and takes the user to the matching screen.
 * askUserAndHandleNotificationWithBundle shows an alert first and hands the bundle to its
 * callback. handleNotificationWithBundle logs the push as opened and handles it at once.
 * handleDeepLink closes any open dialogs, then opens the updates screen for a post, a modal in-app
 * browser for a URL, or whichever tour tab the configured tab bar contains.
 */
package com.jalverel.helpontour.Misc

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Models.BrowserDeepLink
import com.jalverel.helpontour.Models.DeepLink
import com.jalverel.helpontour.Models.PostDeepLink
import com.jalverel.helpontour.Models.TourDeepLink
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.containsNativeTour
import com.jalverel.helpontour.UIConfigComponents.containsTourWeb

class NotificationHandler(private val activity: FragmentActivity, private val navController: NavController)
{
    fun askUserAndHandleNotificationWithBundle(bundle: Bundle)
    {
        showNotificationAlert(activity, bundle) { handleNotificationWithBundle(bundle) }
    }

    fun handleNotificationWithBundle(bundle: Bundle)
    {
        val deepLink = DeepLinkBuilder().deepLinkFrom(bundle)
        // Bundles that do not build a deep link are ignored and are not logged as opened.
        if (deepLink != null)
        {
            logOpenPush(App.analytics, bundle)
            handleDeepLink(deepLink)
        }
    }

    fun handleDeepLink(deepLink: DeepLink)
    {
        Log.d(javaClass.name, "Deep link: $deepLink")
        // Dialogs are dismissed first so the destination is not left underneath an existing
        // dialog.
        dismissAllDialogs(activity)

        when (deepLink)
        {
            is PostDeepLink ->
            {
                val args = Bundle()
                // The updates destination reads the post id from this argument key.
                args.putInt("kPostIdArgument", deepLink.postId)
                navController.navigate(R.id.updates_dest, args)
            }
            is BrowserDeepLink ->
            {
                App.analytics.logExternalLink(deepLink.url, deepLink.trackingInfo)
                // A missing title becomes an empty string, which also gives the browser modal the
                // tag "ModalWebBrowserFragment_".
                openBrowser(deepLink.url, deepLink.title ?: "")
            }
            is TourDeepLink ->
            {
                val tabbar = ArtistConfig.shared.tabbar
                // A native tour takes priority over a web tour; if the tab bar has neither,
                // nothing happens.
                if (tabbar.containsNativeTour())
                    navController.navigate(R.id.tourTabbarFragment)
                else if (tabbar.containsTourWeb())
                    navController.navigate(R.id.tour_web_dest)
            }
        }
    }

    private fun openBrowser(url: String, title: String)
    {
        val dialogFragment = ModalDialogFragment()

        val browserFragment = ModalWebBrowserFragment()
        browserFragment.setup(url, title)

        dialogFragment.setContentFragment(browserFragment)
        // Closing the browser content dismisses the dialog that wraps it.
        browserFragment.setOnClose { dialogFragment.dismiss() }

        val fragmentManager = this.activity.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // The tag includes the title, so browser modals with different titles get different tags.
        val tag = "ModalWebBrowserFragment_${title}"
        dialogFragment.show(fragmentTransaction, tag)
    }
}
