/*
 * Configures a WebViewFragment in onCreate with the join URL from AppConfig and the navbar title
 * from ArtistConfig.
 */
package com.jalverel.helpontour.Modules.Join

import android.os.Bundle

import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.WebViewFragment

class JoinFragment : WebViewFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        link = AppConfig.shared.joinUrl
        navbarTitle = ArtistConfig.shared.join.title
        // The subtitle is empty when the two-line header flag is set, otherwise null.
        navbarSubtitle = if (ArtistConfig.shared.join.useTwoLinesHeader) "" else null
    }
}
