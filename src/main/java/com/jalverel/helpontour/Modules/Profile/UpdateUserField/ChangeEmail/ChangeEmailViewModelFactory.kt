/*
 * Builds ChangeEmailViewModel instances from the given repository and credentials store for
 * ViewModelProviders.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeEmail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository

class ChangeEmailViewModelFactory(
        private val userRepository: UserRepository,
        private val credentialsStore: CredentialsStore
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is ignored and a ChangeEmailViewModel is always returned, so the unchecked cast
     * holds only when that class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ChangeEmailViewModel(userRepository, credentialsStore) as T
}
