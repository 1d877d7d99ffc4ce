/*
 * Each call returns a new ProfileViewModel holding the given UserRepository, whatever class is
 * requested, through an unchecked cast.
 */
package com.jalverel.helpontour.Modules.Profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Data.UserRepository

class ProfileViewModelFactory(
    private val userRepository: UserRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ProfileViewModel(userRepository) as T
    }
}
