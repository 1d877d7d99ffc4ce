/*
 * Any link containing "/fans" anywhere becomes a TurbolinkDestination carrying that link, and
 * every other link parses to null; subclasses may override parse.
 */
package com.jalverel.helpontour.Modules.turbolinks.parsers

import java.util.regex.Matcher
import java.util.regex.Pattern

open class GlobalTurbolinksParser(protected val link: String) {
    private val turbolinkDestinationMatcher by lazy {
        // [\w\W] matches any character, newlines included, so only the "/fans" substring decides
        // the match.
        val regex = """[\w\W]*/fans[\w\W]*"""

        Pattern.compile(regex)
               .matcher(link)
    }

    class TurbolinkDestination(val link: String) : Destination

    open fun parse(): Destination? {
        return when {
            turbolinkDestinationMatcher.find() -> TurbolinkDestination(link)
            else                               -> null
        }
    }
}
