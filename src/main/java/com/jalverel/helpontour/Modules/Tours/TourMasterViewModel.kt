/*
 * Holds the tour's categories and one EventsViewModel per category, and exposes them to the tour
 * screen through read-only LiveData. A tour request supplies the sections. When they differ from
 * the stored set, the child view models are rebuilt and the first becomes active. Otherwise only
 * the active child's events are reloaded. switchCategory changes the active child and index, and
 * request failures are published as an error message until dismissError clears it.
 */
package com.jalverel.helpontour.Modules.Tours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.TourRequest
import com.jalverel.helpontour.Data.EventsRepository
import com.jalverel.helpontour.Models.Tour
import com.jalverel.helpontour.Models.TourSection

class TourMasterViewModel(private val eventsRepository: EventsRepository) : ViewModel() {
    private var categoriesData: List<TourSection> = emptyList()
    private var viewModels: List<EventsViewModel> = emptyList()
    private val _categories: MutableLiveData<List<String>> = MutableLiveData()
    private val _indexOfSelectedCategory: MutableLiveData<Int> = MutableLiveData()
    private val _activeCategory: MutableLiveData<EventsViewModel> = MutableLiveData()
    private val _networkError: MutableLiveData<String> = MutableLiveData()

    val categories: LiveData<List<String>>
        get() = _categories

    val indexOfSelectedCategory: LiveData<Int>
        get() = _indexOfSelectedCategory

    val activeCategory: LiveData<EventsViewModel>
        get() = _activeCategory

    val networkError: LiveData<String>
        get() = _networkError

    init {
        _categories.value = emptyList()
        // Assigning null, rather than leaving the value unset, makes observers receive null once
        // when they first attach, so the fragment runs its no-category branch.
        _indexOfSelectedCategory.value = null
        _activeCategory.value = null

        reloadCategoriesAndData()
    }

    fun reloadCategoriesAndData() {
        // When the categories changed, fillFeed has already loaded the events
        reloadCategories {
            // The flag is false when the sections were unchanged, so fillFeed did not run and the
            // current child's events are refreshed here instead. On failure onComplete is never
            // invoked, so nothing reloads.
            if (!it) {
                val currentCategory = activeCategory.value
                currentCategory?.loadEvents()
            }
        }
    }

    fun switchCategory(index: Int) {
        // An index past the end is ignored, leaving the selection as it was.
        if (index >= viewModels.size) return
        _indexOfSelectedCategory.value = index
        _activeCategory.value = viewModels[index]
    }

    fun dismissError() {
        _networkError.value = null;
    }

    //region Networking
    private fun reloadCategories(onComplete: (categoriesUpdated: Boolean) -> Unit) {
        TourRequest().execute(object: TourRequestInterface.Completion {
            override fun success(tour: Tour?) {
                val tourCategories = tour?.tourSections ?: emptyList()
                // Compares element by element using each TourSection's equals. A null tour or an
                // empty section list, compared against an empty stored list, counts as unchanged.
                val categoriesUpdated = !categoriesData.equals(tourCategories)
                if (categoriesUpdated)
                {
                    categoriesData = tourCategories
                    fillFeed(tourCategories)
                }

                onComplete.invoke(categoriesUpdated)
            }

            override fun failure(error: ApiError) {
                _networkError.value = error.description
            }
        })
    }
    //endregion

    //region Data Parsing/Filling
    private fun fillFeed(categories: List<TourSection>) {
        // Each child is built from only its section's events URL. Previous children are replaced,
        // not reused.
        viewModels = categories.map { EventsViewModel(it.eventsUrl, eventsRepository) }
        // An empty section list leaves no active category, which the fragment shows as its empty
        // state.
        _activeCategory.value = if (viewModels.isNotEmpty()) viewModels.first() else null;
        _activeCategory.value?.loadEvents()

        _categories.value = categories.map { it.title }
        _indexOfSelectedCategory.value = 0
    }
    //endregion
}
