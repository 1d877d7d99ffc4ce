/*
 * Helpers that Activities call to open links, open the app's settings page and theme the window. A
 * link opens either in an external browser or as a new Turbolinks screen pushed onto a
 * NavigationFragment. That screen's adapter sends any further links back through these same two
 * helpers. Window colours follow the shared ArtistConfig only when it exists.
 */
package com.jalverel.helpontour.Extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.turbolinks.TurbolinksFragment
import com.jalverel.helpontour.Modules.turbolinks.TurbolinksGlobalAdapter
import com.jalverel.helpontour.primaryBackgroundColor
import java.net.URL

fun Activity.openUrlInExternalBrowser(url: String) {
    // Building a URL and converting it to a URI checks the string first; any failure there or in
    // starting the activity is caught and nothing happens.
    try {
        val urlObj = URL(url)
        val urlString = urlObj.toURI().toString()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
    }
    catch (t: Throwable) {

    }
}

fun Activity.openGlobalTurbolink(url: String, navFragment: NavigationFragment) {
    val turbolinkAdapter = TurbolinksGlobalAdapter()
    // Each nested link pushes another screen onto the same navFragment through this same function.
    turbolinkAdapter.onOpenTurbolink = {
        openGlobalTurbolink(it, navFragment)
    }
    turbolinkAdapter.onOpenWebLink = {
        openUrlInExternalBrowser(it)
    }
    navFragment.push(TurbolinksFragment.create(url, turbolinkAdapter), false)
}

fun Activity.openApplicationSetting() {
    val i = Intent()
    i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    i.data = Uri.fromParts("package", packageName, null)
    startActivity(i)
}

fun Activity.applyUIConfig() {
    // With no shared config or below Lollipop, the window is left untouched; the changes run on
    // the UI thread.
    ArtistConfig.sharedOrNull?.let { uiConfig ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            runOnUiThread {
                window.statusBarColor = uiConfig.primaryBackgroundColor
                window.setBackgroundDrawable(
                    DrawableBuilder.createColorDrawable(
                        uiConfig.primaryBackgroundColor
                    )
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.updateWindowStatusBarLightFlag(
                        !ArtistConfig.shared.isStatusBarStyleDark
                    )
                }
            }
        }
    }
}
