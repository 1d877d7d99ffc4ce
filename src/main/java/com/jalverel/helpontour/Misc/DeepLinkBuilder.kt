/*
 * Turns a Bundle of string extras into a typed deep link. deepLinkFrom reads "type" and passes the
 * same Bundle to one private builder per known type, and a builder returns null when a key it
 * requires is missing.
 */
package com.jalverel.helpontour.Misc

import android.os.Bundle
import android.util.Log

import com.jalverel.helpontour.Models.BrowserDeepLink
import com.jalverel.helpontour.Models.DeepLink
import com.jalverel.helpontour.Models.PostDeepLink
import com.jalverel.helpontour.Models.TourDeepLink

class DeepLinkBuilder {
    fun deepLinkFrom(data: Bundle): DeepLink? {
        // A missing "type", or a value that matches none of the three cases, gives null rather
        // than an exception.
        return when(data.getString("type") ?: return null) {
            "feed_post" -> postDeepLinkFrom(data)
            "tour_dates" -> tourDeepLinkFrom(data)
            "external_link" -> browserDeepLinkFrom(data)
            else -> null
        }
    }

    private fun postDeepLinkFrom(data: Bundle): PostDeepLink? {
        // A "post_id" that is not a number, such as "12a", makes toInt throw; the error is logged
        // and null is returned.
        return try {
            PostDeepLink(
                data.getString("post_id")?.toInt() ?: return null,
                data.getString("tracking_info")
            )
        } catch (e: Exception) {
            Log.e(javaClass.name, e.message?: "")
            null
        }
    }

    private fun browserDeepLinkFrom(data: Bundle): BrowserDeepLink? {
        return BrowserDeepLink(
            data.getString("external_link") ?: return null,
            data.getString("title"),
            data.getString("tracking_info")
        )
    }

    private fun tourDeepLinkFrom(data: Bundle) =
        TourDeepLink(
            data.getString("tracking_info")
        )
}
