/*
 * Builds the selectable country list from the ISO country codes known to Java, drops those listed
 * as hidden in AppSettings, and sorts the rest by CountryInfo name. currentCountry applies the
 * same filter to the default locale's country and returns null when that country is excluded.
 */
package com.jalverel.helpontour.Misc

import java.util.Locale

open class RegionInfoProvider {
    companion object {
        val instance = RegionInfoProvider()
    }

    open val countries: List<CountryInfo>
        get () {
            val isoCodesOfHiddenCountries = AppSettings().isoCodesOfHiddenCountries
            val isoCountries = Locale.getISOCountries()
            return isoCountries
                    .filter { !isoCodesOfHiddenCountries.contains(it) }
                    .map { CountryInfo(it) }
                    .sortedBy { it.name }
        }

    open fun currentCountry() : CountryInfo? {
        val localeCountry = Locale.getDefault().country
        val isoCodesOfHiddenCountries = AppSettings().isoCodesOfHiddenCountries

        // Only two-letter region codes pass, so a locale with no country or a code of any other
        // length gives null.
        if (localeCountry.length == 2 && !isoCodesOfHiddenCountries.contains(localeCountry)) {
            return CountryInfo(localeCountry)
        }

        return null
    }
}
