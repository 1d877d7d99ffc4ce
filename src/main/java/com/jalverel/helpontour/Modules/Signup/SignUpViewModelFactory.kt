/*
 * Builds SignUpViewModel with a user repository, a region info provider and a credentials store.
 * The view model receives them in that same order.
 */
package com.jalverel.helpontour.Modules.Signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Misc.RegionInfoProvider

class SignUpViewModelFactory(
    private val userRepository: UserRepository,
    private val regionInfoProvider: RegionInfoProvider,
    private val credentialsStore: CredentialsStore
): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns a SignUpViewModel through an unchecked cast.
        return SignUpViewModel(userRepository, regionInfoProvider, credentialsStore) as T
    }
}
