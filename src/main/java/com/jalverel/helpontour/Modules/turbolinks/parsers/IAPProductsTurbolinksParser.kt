/*
 * Turns a link on the fans/subscription_offer/choose route into a ChooseProductDestination holding
 * its integer product_id query parameter.
 */
package com.jalverel.helpontour.Modules.turbolinks.parsers

import com.jalverel.helpontour.Misc.linkMatcher.LinkMatcher
import kotlin.text.toIntOrNull

class IAPProductsTurbolinksParser(private val link: String) {
    class ChooseProductDestination(val id: Int) : Destination

    fun parse(): Destination? {
        val parsedLink = LinkMatcher(link).match("fans/subscription_offer/choose") ?: return null

        // A missing or non-integer product_id gives null; for example "12" gives id 12, while
        // "abc" gives null.
        return parsedLink.queryParams["product_id"]
                ?.toIntOrNull()
                ?.let(IAPProductsTurbolinksParser::ChooseProductDestination)
    }
}
