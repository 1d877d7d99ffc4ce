/*
 * Each call returns a new ChangePhoneViewModel built from App.userRepository and
 * RegionInfoProvider.instance, whatever class is requested, so this factory takes no constructor
 * arguments.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Misc.RegionInfoProvider

class ChangePhoneViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChangePhoneViewModel(App.userRepository, RegionInfoProvider.instance) as T
    }
}
