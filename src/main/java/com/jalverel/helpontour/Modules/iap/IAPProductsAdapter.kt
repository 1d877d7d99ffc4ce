/*
 * Turns link visits on the purchase web page into callbacks. Each proposed location is parsed
 * first as a product choice, then as a global turbolink. Anything else goes out as a plain web
 * link. The owner sets the three callbacks, and an unset one makes that kind of visit do nothing.
 * All other adapter events are ignored.
 */
package com.jalverel.helpontour.Modules.iap

import com.jalverel.helpontour.Modules.turbolinks.HelpOnTourTurbolinksAdapter
import com.jalverel.helpontour.Modules.turbolinks.parsers.Destination
import com.jalverel.helpontour.Modules.turbolinks.parsers.GlobalTurbolinksParser
import com.jalverel.helpontour.Modules.turbolinks.parsers.IAPProductsTurbolinksParser

class IAPProductsAdapter : HelpOnTourTurbolinksAdapter {

    override var forceReload: (() -> Unit)? = null

    var onOpenWebLink: ((String) -> Unit)? = null
    var onOpenTurbolink: ((String) -> Unit)? = null
    var onChooseProduct: ((Int) -> Unit)? = null

    override fun visitProposedToLocationWithAction(location: String?, action: String?) {
        // A null location is dropped with no callback.
        if (location == null) return

        // The product parser is tried first, so a location both parsers accept counts as a product
        // choice.
        val destination: Destination? = IAPProductsTurbolinksParser(location).parse()
                ?: GlobalTurbolinksParser(location).parse()

        when (destination) {
            is IAPProductsTurbolinksParser.ChooseProductDestination -> {
                onChooseProduct?.invoke(destination.id)
            }
            is GlobalTurbolinksParser.TurbolinkDestination -> {
                onOpenTurbolink?.invoke(destination.link)
            }
            else -> {
                // Unmatched locations are passed on as the raw location string.
                onOpenWebLink?.invoke(location)
            }
        }
    }

    /**
     * Page lifecycle and error events have no handling here.
     */
    override fun visitCompleted() {
    }

    override fun onPageFinished() {
    }

    override fun onReceivedError(errorCode: Int) {
    }

    override fun pageInvalidated() {
    }

    override fun requestFailedWithStatusCode(statusCode: Int) {
    }
}
