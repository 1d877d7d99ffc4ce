/*
 * Builds a PublicProfileViewModel for the given profile URL, whatever model class is requested.
 */
package com.jalverel.helpontour.Modules.publicProfile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PublicProfileViewModelFactory(private val profileUrl: String): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PublicProfileViewModel(profileUrl) as T
    }
}
