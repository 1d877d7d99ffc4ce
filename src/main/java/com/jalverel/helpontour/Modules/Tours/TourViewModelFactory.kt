/*
 * Every create call builds a TourMasterViewModel on the given EventsRepository, whatever class is
 * requested, so the unchecked cast holds only when TourMasterViewModel is asked for.
 */
package com.jalverel.helpontour.Modules.Tours

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.jalverel.helpontour.Data.EventsRepository

class TourViewModelFactory(private val eventsRepository: EventsRepository): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TourMasterViewModel(eventsRepository) as T
    }
}
