/*
 * Each call returns a new CountryPickerViewModel holding the given RegionInfoProvider, whatever
 * class is requested, through an unchecked cast.
 */
package com.jalverel.helpontour.Modules.CountryPicker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Misc.RegionInfoProvider

class CountryPickerViewModelFactory(
    private val regionInfoProvider: RegionInfoProvider
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CountryPickerViewModel(regionInfoProvider) as T
    }
}
