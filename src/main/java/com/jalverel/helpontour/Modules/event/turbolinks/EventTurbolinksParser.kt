/*
 * Recognises the presale-code route in an event link.
 */
package com.jalverel.helpontour.Modules.event.turbolinks

import com.jalverel.helpontour.Misc.linkMatcher.LinkMatcher
import com.jalverel.helpontour.Modules.turbolinks.parsers.Destination

class EventTurbolinksParser(private val link: String) {
    class PresaleCodeDestination(val link: String) :  Destination
    /**
     * Returns a PresaleCodeDestination only when the link matches events/:id/presale_code and the
     * match is a Turbolink; any other link gives null.
     */
    fun parse(): Destination? {
        LinkMatcher(link).match("events/:id/presale_code")?.let { result ->
            if (result.isTurbolink) {
                return PresaleCodeDestination(link)
            } else {
                return null
            }
        }
        return null
    }

}
