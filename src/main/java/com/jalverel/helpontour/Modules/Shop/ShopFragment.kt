/*
 * Points the inherited web view screen at the shop URL and sets its navbar title from the artist
 * settings, with an empty subtitle only when the two-line header is enabled.
 */
package com.jalverel.helpontour.Modules.Shop

import android.os.Bundle
import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.WebViewFragment

class ShopFragment : WebViewFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        link = AppConfig.shared.shopUrl
        navbarTitle = ArtistConfig.shared.shop.title
        navbarSubtitle = if (ArtistConfig.shared.shop.useTwoLinesHeader) "" else null
    }
}
