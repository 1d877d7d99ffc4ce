/*
 * Gives the store products data URL from the artist settings, or null when settings are absent.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.Models.ArtistSettings

class StoreProductsUrlExtractor: ProductsUrlExtractor {
    override fun getUrlForSettings(settings: ArtistSettings?): String? = settings?.storeProductsDataUrl
}
