/*
 * Keeps one UpdatesViewModel per feed category fetched from the network, and exposes the category
 * titles, the selected index and the active feed as LiveData for the UI. Construction starts
 * reloadCategoriesAndData, which asks the network service for categories. A changed list rebuilds
 * the per-category models and selects the first one, while an unchanged list only reloads posts
 * for the current feed. switchSortOrder swaps the active feed by index, and failures set
 * networkError until dismissError clears it.
 */
package com.jalverel.helpontour.Modules.Updates.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.PostsNetworkService
import com.jalverel.helpontour.API.Requests.FeedCategoryRequest
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.FeedCategory

class MasterUpdatesViewModel(private val networkService: PostsNetworkService, private val userRepository: UserRepository) : ViewModel() {
    /**
     * Kept in the same order as the titles in categories, so an index chosen from the titles picks
     * the matching feed here.
     */
    private var viewModels: List<UpdatesViewModel> = emptyList()
    private val _categories = MutableLiveData<List<String>>().apply { value = emptyList() }
    public val categories: LiveData<List<String>> = _categories

    private val _indexOfSelectedCategory = MutableLiveData<Int?>().apply { value = null }
    public val indexOfSelectedCategory: LiveData<Int?> = _indexOfSelectedCategory

    private val _activeFeed = MutableLiveData<UpdatesViewModel?>().apply { value = null }
    public val activeFeed: LiveData<UpdatesViewModel?> = _activeFeed

    private val _networkError = MutableLiveData<String?>()
    public val networkError: LiveData<String?> = _networkError

    private var categoriesData: List<FeedCategory> = emptyList()

    init {
        reloadCategoriesAndData()
    }

    //region Public
    public fun reloadCategoriesAndData() {
        // When the categories are unchanged, only the active feed's posts are reloaded
        reloadCategories { categoriesUpdated ->
            if(categoriesUpdated == false) {
                activeFeed.value?.loadPosts()
            }
        }
    }

    public fun switchSortOrder(index: Int) {
        // Indices at or past the count are ignored; for example, index 3 with three feeds leaves
        // the selection unchanged.
        if(index >= viewModels.count()) return

        _indexOfSelectedCategory.value = index
        _activeFeed.value = viewModels[index]
    }

    public fun dismissError() {
        _networkError.value = null
    }
    //endregion

    //region Private
    private fun reloadCategories(onComplete: (Boolean) -> Unit) {
        networkService.loadFeedCategories(object: FeedCategoryRequest.Completion{
            override fun success(categories: List<FeedCategory>) {
                // Compared with List equality, element by element, so the same items in the same
                // order keep the existing view models.
                val categoriesUpdated = categoriesData != categories
                if(categoriesUpdated) {
                    categoriesData = categories
                    fillFeed(categories)
                }
                onComplete(categoriesUpdated)
            }
            // onComplete is not called on failure, so no posts are reloaded.
            override fun failure(error: ApiError) {
                _networkError.value = error.description
            }
        })
    }

    private fun fillFeed(categories: List<FeedCategory>) {
        viewModels = categories.map { category ->
            return@map UpdatesViewModel(category.title, category.url, networkService, userRepository)
        }

        // An empty category list makes the active feed null, and the safe call then skips loading.
        _activeFeed.value = viewModels.firstOrNull()
        _activeFeed.value?.loadPosts()

        _categories.value = categories.map { category -> category.title }
        _indexOfSelectedCategory.value = 0
    }
    //endregion
}
