/*
 * Builds ChangePasswordViewModel for ViewModelProvider, passing in the repository and credentials
 * store it was constructed with. create ignores modelClass and casts, so it suits only requests
 * for ChangePasswordViewModel.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangePassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository

class ChangePasswordViewModelFactory(
    private val userRepository: UserRepository,
    private val credentialsStore: CredentialsStore,
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChangePasswordViewModel(userRepository, credentialsStore) as T
    }
}
