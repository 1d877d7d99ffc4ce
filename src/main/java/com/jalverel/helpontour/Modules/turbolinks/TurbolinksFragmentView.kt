/*
 * Wraps a TurbolinksView in a FrameLayout and paints it with the artist's primary background
 * colour, parsed from a hex string. TurbolinksFragment hands this inner view to the session.
 */
package com.jalverel.helpontour.Modules.turbolinks

import android.content.Context

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.basecamp.turbolinks.TurbolinksView

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColor

class TurbolinksFragmentView(context: Context) : _FrameLayout(context) {
    val turbolinksView = TurbolinksView(context)

    init {
        addView(turbolinksView)
        turbolinksView.backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()
    }
}
