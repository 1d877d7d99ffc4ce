package com.jalverel.helpontour.Modules.Join

import android.os.Bundle

import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.WebViewFragment

class JoinFragment : WebViewFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLink(AppConfig.shared.joinUrl)
        setNavbarTitle(ArtistConfig.shared.join.title)
        // Passes an empty subtitle, rather than null, only when the join header uses two lines.
        setNavbarSubtitle(if (ArtistConfig.shared.join.useTwoLinesHeader) "" else null)
    }
}
