/*
 * Builds a MasterUpdatesViewModel for ViewModelProvider, creating a PostsNetworkService from the
 * optional feedCategories list and passing the given UserRepository through.
 */
package com.jalverel.helpontour.Modules.Updates.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.jalverel.helpontour.API.PostsNetworkService
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.FeedCategory

class MasterUpdatesViewModelFactory(private val feedCategories: List<FeedCategory>? = null, private val userRepository: UserRepository): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val networkService = PostsNetworkService(feedCategories)
        // The unchecked cast returns this type whatever modelClass is requested.
        return MasterUpdatesViewModel(networkService, userRepository = userRepository) as T
    }
}
