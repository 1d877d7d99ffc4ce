/*
 * Fetches a list of events from one URL, keeps the result and maps it to display rows for the tour
 * list. The rows, a loading flag and an error message are exposed as LiveData. On success the
 * events are stored locally and handed to the shared repository. Repository notifications for the
 * same URL trigger a remapping of the locally loaded events. The view model registers as an
 * observer when it is constructed and unregisters in onCleared. getEventLink and getEventId index
 * the last loaded list by row position.
 */
package com.jalverel.helpontour.Modules.Tours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.EventsRequest
import com.jalverel.helpontour.API.Requests.EventsRequestInterface
import com.jalverel.helpontour.Data.EventsRepository
import com.jalverel.helpontour.Models.Event
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Observable
import java.util.Observer

class EventsViewModel(
    private val eventsUrl: String,
    private val eventsRepository: EventsRepository,
    private val eventsRequest: EventsRequestInterface = EventsRequest()
): ViewModel(), Observer {

    private val mutableEvents = MutableLiveData<Array<EventUIModel>?>()
    val events: LiveData<Array<EventUIModel>?> = mutableEvents

    private val mutableNetworkError = MutableLiveData<String?>()
    val networkError: LiveData<String?> = mutableNetworkError

    private val mutableIsLoading = MutableLiveData<Boolean>()
    val activityIndicator: LiveData<Boolean> = mutableIsLoading

    /**
     * Init blocks run in order, so events starts as null and is then replaced by the empty array
     * that updateEvents publishes in the next block.
     */
    init {
        mutableEvents.value = null
        mutableNetworkError.value = null
        mutableIsLoading.value = false
    }

    init {
        eventsRepository.addObserver(this)
        updateEvents()
    }

    override fun onCleared() {
        super.onCleared()
        eventsRepository.deleteObserver(this)
    }

    fun dismissErrorMessage() {
        mutableNetworkError.value = null
    }

    private var loadedEvents: List<Event>? = null

    /**
     * Throws for any position when nothing has been loaded, or for a position past the last event.
     */
    fun getEventLink(position: Int): String = loadedEvents.orEmpty()[position].eventHtmlLink
    fun getEventId(position: Int): Int = loadedEvents.orEmpty()[position].id

    fun loadEvents() {
        // Both callbacks clear the flag, so it stays true until the request reports back.
        mutableIsLoading.value = true

        eventsRequest.execute(eventsUrl, object : EventsRequestInterface.Completion {
            override fun success(events: List<Event>?) {
                mutableIsLoading.value = false
                mutableNetworkError.value = null

                // A null result is kept as null here but stored as an empty list in the
                // repository; either way it maps to no rows.
                loadedEvents = events
                eventsRepository.setEvents(eventsUrl, events.orEmpty())
                // The repository skips a list equal to the stored one, so the rows are mapped here
                // as well.
                updateEvents()
            }

            override fun failure(error: ApiError) {
                mutableIsLoading.value = false
                // On failure, the previously loaded events and published rows are left untouched.
                mutableNetworkError.value = error.description
            }
        })
    }

    private fun updateEvents() {
        mutableEvents.value = loadedEvents.orEmpty().map {
            EventUIModel(
                location = it.address.orEmpty(),
                venue = it.venue.orEmpty(),
                month = monthString(it),
                date = dayString(it))
        }.toTypedArray()
    }


    /**
     * Day of month without padding in the device locale, so the 5th gives "5". monthString gives
     * the abbreviated month name in the same way.
     */
    private fun dayString(event: Event)
        = SimpleDateFormat("d", Locale.getDefault()).format(event.eventDate)


    private fun monthString(event: Event)
        = SimpleDateFormat("MMM", Locale.getDefault()).format(event.eventDate)

    override fun update(o: Observable?, arg: Any?) {
        // Notifications of other kinds, or for other URLs, are ignored.
        if (arg is EventsRepository.DidUpdateNotification && arg.url == eventsUrl) {
            updateEvents()
        }
    }
}
