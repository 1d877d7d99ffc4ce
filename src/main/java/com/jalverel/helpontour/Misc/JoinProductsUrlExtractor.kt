/*
 * Supplies the store subscriptions data URL from artist settings, or null when the settings are
 * null.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.Models.ArtistSettings

class JoinProductsUrlExtractor : ProductsUrlExtractor
{
    override fun getUrlForSettings(settings: ArtistSettings?): String?
    {
        return settings?.storeSubscriptionsDataUrl
    }
}
