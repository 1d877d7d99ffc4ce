/*
 * Pairs a link title with its URL; java.net.URL throws MalformedURLException for a malformed
 * string.
 */
package com.jalverel.helpontour.Modules.event.original

import java.net.URL

class LinkUIModel(override val title: String, urlString: String) : LinkUIModelInterface {
    override val url = URL(urlString)
}
