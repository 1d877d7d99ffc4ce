@file:JvmName("EventViewModelKt")

package com.jalverel.helpontour.Modules.event.original

import com.jalverel.helpontour.Models.Event

import java.text.SimpleDateFormat
import java.util.Locale

internal fun subtitle(event: Event): String {
    val dateString = displayableDateString(event)
    val address = event.address

    // The result is the date, a bullet, then the address. A null address still leaves the date and
    // the bullet.
    return "$dateString \u2022 ${address ?: ""}"
}

internal fun links(event: Event): List<LinkUIModelInterface> {
    val links = mutableListOf<LinkUIModelInterface>()

    // A null links array gives an empty list. A link missing its name or url is dropped.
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
    // The month abbreviation and format follow the device's default locale.
    return SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(event.eventDate)
}
