/*
 * Caches event lists in memory keyed by URL and notifies observers with that URL whenever the list
 * stored for it changes.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Event
import java.util.Observable

class EventsRepository : Observable() {
    private val eventsDict = mutableMapOf<String, List<Event>>()

    fun setEvents(url: String, events: List<Event>) {
        // An equal list is ignored, so storing the same events again sends no notification; list
        // equality compares elements with equals.
        if (getEvents(url) == events) return
        eventsDict[url] = events

        setChanged()
        notifyObservers(DidUpdateNotification(url))
        clearChanged()
    }

    fun getEvents(url: String) = eventsDict[url]

    /**
     * Scans each URL's list in map order and returns the first event with the id, so an id
     * repeated across lists yields whichever is reached first.
     */
    fun findEvent(id: Int): Event? {
        for (events in eventsDict.values) {
            val event = events.firstOrNull { it.id == id }
            if (event != null) return event
        }
        return null
    }

    fun resetBeforeTest() {
        eventsDict.clear()
    }

    class DidUpdateNotification(val url: String)
}
