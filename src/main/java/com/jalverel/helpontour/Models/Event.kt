/*
 * Gson model of an event: where and when it takes place, its HTML page link and optional named
 * links.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A data class, so lists of events compare by their fields.
 */
data class Event(
    @SerializedName("id") val id: Int,
    @SerializedName("venue") val venue: String?,
    @SerializedName("address") val address: String?,
    @SerializedName("information") val information: String?,
    @SerializedName("event_date") val eventDate: Date,
    @SerializedName("event_html_link") val eventHtmlLink: String,
    @SerializedName("links") val links: Array<EventLink>?
) {
    /**
     * One named link of an event; name and url can each be absent.
     */
    data class EventLink(@SerializedName("name") val name: String?, @SerializedName("url") val url: String?)
}
