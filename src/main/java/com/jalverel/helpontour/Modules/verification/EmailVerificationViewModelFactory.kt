/*
 * A factory that returns EmailVerificationViewModel with the given repository for any requested
 * class, using an unchecked cast to T.
 */
package com.jalverel.helpontour.Modules.verification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalverel.helpontour.Data.UserRepository

class EmailVerificationViewModelFactory(
    private val userRepository: UserRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EmailVerificationViewModel(userRepository) as T
    }
}
