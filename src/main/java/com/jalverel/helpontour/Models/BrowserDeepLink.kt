/*
 * Deep link carrying a URL, an optional title and tracking info.
 */
package com.jalverel.helpontour.Models

class BrowserDeepLink(val url: String, val title: String?, override val trackingInfo: String? = null) : DeepLink(trackingInfo)
