/*
 * Holds the country list from a RegionInfoProvider and maps between list indexes and country
 * codes; assigning selectedCountryCode recomputes checkedCountryIndex by finding the first country
 * with that code.
 */
package com.jalverel.helpontour.Modules.CountryPicker

import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.Misc.CountryInfo
import com.jalverel.helpontour.Misc.RegionInfoProvider

import kotlin.properties.Delegates

class CountryPickerViewModel(regionInfoProvider: RegionInfoProvider) : ViewModel() {
    val countries: List<CountryInfo> = regionInfoProvider.countries

    /**
     * Stays null until selectedCountryCode is first assigned, unless set directly.
     */
    var checkedCountryIndex: Int? = null

    // -1 when no country matches the selected code
    var selectedCountryCode: String? by Delegates.observable(null) { _, _, newValue ->
        checkedCountryIndex = countries.indexOfFirst { it.code == newValue }
    }

    fun getCountryTitles() = countries.map { country -> country.titleWithFlag() }
    fun getCountryCode(index: Int) = countries[index].code
}
