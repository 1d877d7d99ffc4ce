/*
 * Helpers for push notifications: reading title and message from a notification bundle, logging
 * analytics events for opened pushes and external links, and closing open dialogs.
 */
package com.jalverel.helpontour.Misc

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jalverel.helpontour.MessagingService
import com.google.firebase.analytics.FirebaseAnalytics

fun pushNotificationTitle(bundle: Bundle): String? = bundle.getString(MessagingService.notificationTitle)

fun pushNotificationMessage(bundle: Bundle): String? = bundle.getString(MessagingService.notificationMessage)

/**
 * Logs the push the user opened, with its type and tracking info.
 */
fun logOpenPush(analytics: FirebaseAnalytics, bundle: Bundle) {
    // Copies only the type and tracking_info extras; a key missing from the bundle is logged as a
    // null value.
    analytics.logEvent("open_push", Bundle().apply {
        putString("type", bundle.getString("type"))
        putString("tracking_info", bundle.getString("tracking_info"))
    })
}

fun FirebaseAnalytics.logExternalLink(url: String, trackingInfo: String?) {
    logEvent("open_external_link", Bundle().apply {
        putString("url", url)
        putString("tracking_info", trackingInfo)
    })
}

/**
 * Dismisses every dialog fragment shown by the activity or nested in its fragments.
 */
fun dismissAllDialogs(activity: FragmentActivity) = dismissAllDialogs(activity.supportFragmentManager)

private fun dismissAllDialogs(fragmentManager: FragmentManager) {
    // Descends into the child fragment managers of non-dialog fragments only; dialogs are
    // dismissed with state loss allowed, so this also works after the activity has saved its
    // state.
    fragmentManager.fragments.forEach { fragment ->
        if (fragment is DialogFragment) fragment.dismissAllowingStateLoss()
        else dismissAllDialogs(fragment.childFragmentManager)
    }
}
