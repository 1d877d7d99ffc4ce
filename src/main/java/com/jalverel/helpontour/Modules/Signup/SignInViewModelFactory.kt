/*
 * Gives SignInViewModel its repository and credentials store, while the request objects keep their
 * defaults.
 */
package com.jalverel.helpontour.Modules.Signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository

class SignInViewModelFactory(
    private val userRepository: UserRepository,
    private val credentialsStore: CredentialsStore
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not consulted. Every call returns a SignInViewModel, so this factory fits only
     * lookups of that class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SignInViewModel(userRepository, credentialsStore) as T
    }
}
