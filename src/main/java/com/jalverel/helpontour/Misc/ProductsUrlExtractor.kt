/*
 * Picks a URL out of artist settings; either may be null.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.Models.ArtistSettings

interface ProductsUrlExtractor {
    fun getUrlForSettings(settings: ArtistSettings?): String?
}
