/*
 * Describes a link shown for an event: a display title and a URL.
 */
package com.jalverel.helpontour.Modules.event.original

import java.net.URL

interface LinkUIModelInterface {
    val title: String
    val url: URL
}
