package com.jalverel.helpontour.Modules.turbolinks

import com.basecamp.turbolinks.TurbolinksAdapter

/**
 * forceReload is set by the screen showing the page, and reloads that page.
 */
interface HelpOnTourTurbolinksAdapter : TurbolinksAdapter {
    var forceReload: (() -> Unit)?
}
