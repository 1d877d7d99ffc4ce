/*
 * Holds the screen state for one event as separate LiveData streams: title, subtitle, information,
 * links, a network error message, a loading flag and an error-state flag. Construction fills them
 * from the event the repository returns for eventId, and loadEvents refreshes them through the
 * request's success and failure callbacks. Every change of event goes through updateEvent, which
 * builds the display strings with the top-level subtitle and links helpers, so a null event resets
 * every field to empty.
 */
package com.jalverel.helpontour.Modules.event.original

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.EventRequest
import com.jalverel.helpontour.API.Requests.EventRequestImpl
import com.jalverel.helpontour.Data.EventsRepository
import com.jalverel.helpontour.Models.Event
import java.text.SimpleDateFormat
import java.util.Locale

class EventViewModel(private val eventsRepository: EventsRepository, private val eventId: Int, private val eventRequest: EventRequest = EventRequestImpl()): ViewModel() {
    private val _title = MutableLiveData<String>()
    val title: LiveData<String> get() = _title

    private val _subtitle = MutableLiveData<String>()
    val subtitle: MutableLiveData<String> get() = _subtitle

    private val _information = MutableLiveData<String>()
    val information: MutableLiveData<String> get() = _information

    private val _links = MutableLiveData<List<LinkUIModelInterface>>()
    val links: MutableLiveData<List<LinkUIModelInterface>> get() = _links

    private val _networkError = MutableLiveData<String>()
    val networkError: MutableLiveData<String> get() = _networkError

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: MutableLiveData<Boolean> get() = _isLoading

    private val _isErrorState = MutableLiveData<Boolean>()
    val isErrorState: MutableLiveData<Boolean> get() = _isErrorState

    /**
     * Clears only the message; isErrorState and the shown event stay as they are.
     */
    fun dismissErrorMessage(){
        networkError.value = null
    }

    /**
     * This block must stay below the field declarations: Kotlin runs initializers in order, so
     * otherwise the backing LiveData fields would still be null here.
     */
    init {
        _isErrorState.value = false
        _networkError.value = null
        _isLoading.value = false
        _title.value = ""
        _subtitle.value = ""
        _information.value = ""
        _links.value = listOf()

        updateEvent(eventsRepository.findEvent(eventId))

    }

    /**
     * A failure keeps the event already shown and leaves isErrorState untouched, while a
     * successful null result blanks the fields and sets isErrorState to true.
     */
    fun loadEvents(){
        _isLoading.value = true
        eventRequest.execute(eventId,  object : EventRequest.Completion{
            override fun success(event: Event?) {
                _isLoading.value = false
                _networkError.value = null
                updateEvent(event)

                isErrorState.value = event == null
             }

            override fun failure(error: ApiError) {
                _isLoading.value = false
                _networkError.value = error.description
            }
        } )
    }

    private fun updateEvent(event: Event?) {
        _title.value = event?.venue ?: ""
        _subtitle.value = event?.let { subtitle(it) } ?: ""
        _links.value = event?.let { links(it) } ?: listOf()
        _information.value = event?.information ?: ""
    }
}

/**
 * Joins the formatted date and the address with a bullet; a null address still leaves the bullet
 * and a trailing space after the date.
 */
internal fun subtitle(event: Event): String {
    val dateString = displayableDateString(event)
    val address = event.address

    return "$dateString \u2022 ${address ?: ""}"
}

internal fun links(event: Event): List<LinkUIModelInterface> {
    val links = mutableListOf<LinkUIModelInterface>()

    // A null links array yields an empty list, and entries missing a name or URL are dropped, so
    // three links with one nameless give two UI models.
    for (link: Event.EventLink in event.links ?: arrayOf()) {

        val urlString = link.url
        val title = link.name

        if (title != null && urlString != null) {
            links.add(LinkUIModel(title, urlString))
        }

    }

    return links.toList()
}

private fun displayableDateString(event: Event): String {
    return SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(event.eventDate)
}
