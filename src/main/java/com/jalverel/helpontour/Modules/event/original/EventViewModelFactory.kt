/*
 * Builds EventViewModel instances bound to one repository and event id; create ignores modelClass,
 * so asking for another class fails only where the caller uses the unchecked result.
 */
package com.jalverel.helpontour.Modules.event.original

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.jalverel.helpontour.Data.EventsRepository

class EventViewModelFactory(private val eventsRepository: EventsRepository, private val eventId: Int): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return EventViewModel(eventsRepository, eventId) as T
        }
}
