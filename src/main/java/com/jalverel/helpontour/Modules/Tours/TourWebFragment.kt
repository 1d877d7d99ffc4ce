/*
 * Shows the tour web page from the artist config's webTour, with link and title both null when
 * that is absent, and sends each link the page opens to an external app.
 */
package com.jalverel.helpontour.Modules.Tours

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.WebViewFragment

class TourWebFragment: WebViewFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning true stops the WebView loading the link itself; the ACTION_VIEW intent opens
        // it in whatever app handles that URI.
        client.shouldOverrideUrlLoading = { untrustedUri: Uri ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(untrustedUri.toString()))
            startActivity(intent)

            true
        }

        link = ArtistConfig.shared.webTour?.url
        navbarTitle = ArtistConfig.shared.webTour?.title
        // Only a two-line header gets an empty subtitle; otherwise it stays null.
        navbarSubtitle = if (ArtistConfig.shared.webTour?.useTwoLinesHeader == true) "" else null

    }

}
