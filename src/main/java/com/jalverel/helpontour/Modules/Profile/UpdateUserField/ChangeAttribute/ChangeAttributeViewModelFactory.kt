/*
 * Lets ViewModelProviders build a ChangeAttributeViewModel from the attribute name, screen config
 * and repository given by the fragment, using the default request.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeAttribute

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldScreenConfig

class ChangeAttributeViewModelFactory(
    private val attributeName: String,
    private val screenConfig: UpdateUserFieldScreenConfig,
    private val userRepository: UserRepository
): ViewModelProvider.NewInstanceFactory(){
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The fragment asks only for ChangeAttributeViewModel, so the cast to T matches that call.
        return ChangeAttributeViewModel(attributeName, screenConfig, userRepository) as T
    }
}
