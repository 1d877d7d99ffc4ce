/*
 * A base Turbolinks adapter that ignores every session callback except proposed visits, which it
 * routes by parsing the location. forceReload is only stored, for other code to assign and invoke.
 */
package com.jalverel.helpontour.Modules.turbolinks

import com.jalverel.helpontour.Modules.turbolinks.parsers.GlobalTurbolinksParser

open class TurbolinksGlobalAdapter : HelpOnTourTurbolinksAdapter {

    var onOpenWebLink: ((String) -> Unit)? = null
    var onOpenTurbolink: ((String) -> Unit)? = null

    override var forceReload: (() -> Unit)? = null

    override fun onPageFinished() { }

    override fun requestFailedWithStatusCode(statusCode: Int) { }

    override fun pageInvalidated() { }

    override fun onReceivedError(errorCode: Int) { }

    override fun visitProposedToLocationWithAction(location: String?, action: String?) {

        if (location == null) return

        val parser = GlobalTurbolinksParser(location)

        // When no destination is parsed, the raw location is opened as an outside web link. A
        // TurbolinkDestination is opened by its link, and any other destination type is dropped.
        when(val destination = parser.parse()) {
            null -> onOpenWebLink?.invoke(location)
            is GlobalTurbolinksParser.TurbolinkDestination -> onOpenTurbolink?.invoke(destination.link)
            else -> { }
        }
    }

    override fun visitCompleted() { }
}
